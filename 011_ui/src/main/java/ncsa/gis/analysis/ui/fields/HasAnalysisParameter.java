/*
 * Implemented by input fields whose value maps to one analysis parameter.
 */
package ncsa.gis.analysis.ui.fields;

import ncsa.gis.types.AnalysisParameter;

public interface HasAnalysisParameter {
	AnalysisParameter getAnalysisParameter();
}
