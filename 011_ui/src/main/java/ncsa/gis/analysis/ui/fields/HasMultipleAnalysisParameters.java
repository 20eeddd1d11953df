/*
 * Implemented by input fields whose value maps to several analysis parameters.
 */
package ncsa.gis.analysis.ui.fields;

import java.util.List;

import ncsa.gis.types.AnalysisParameter;

public interface HasMultipleAnalysisParameters {
	List<AnalysisParameter> getAnalysisParameters();
}
