/*
 * Shared base for combo populators that can also build an analysis parameter.
 */
package ncsa.analysis.ui.fields.populators;

import ncsa.gis.analysis.ui.fields.HasAnalysisParameter;
import ncsa.eclipse.core.fields.ComboFieldPopulator;

public abstract class BaseAnalysisParameterPopulator extends ComboFieldPopulator implements HasAnalysisParameter {

}
