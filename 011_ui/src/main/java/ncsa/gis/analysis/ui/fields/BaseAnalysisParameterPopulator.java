/*
 * Combo populator base for fields that also yield one analysis parameter.
 */
package ncsa.gis.analysis.ui.fields;

import ncsa.eclipse.core.fields.ComboFieldPopulator;

public abstract class BaseAnalysisParameterPopulator extends ComboFieldPopulator
implements HasAnalysisParameter {
}
