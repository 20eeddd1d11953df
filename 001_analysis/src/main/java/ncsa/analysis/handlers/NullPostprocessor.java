/*
 * Postprocessing handler that adds nothing to the analysis root, for analyses that need no
 * postprocessing step.
 */
package ncsa.analysis.handlers;

import ncsa.analysis.extensionpoints.AnalysisPostprocessingHandler;
import ncsa.analysis.types.AnalysisDescription;

import org.dom4j.Element;

public class NullPostprocessor extends AnalysisPostprocessingHandler {
	@Override
	public void createAnalysisPostprocessingElements(Element analysisRoot, AnalysisDescription desc) {
		// no postprocessing
	}
}
