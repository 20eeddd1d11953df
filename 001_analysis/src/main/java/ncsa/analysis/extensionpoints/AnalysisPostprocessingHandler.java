/*
 * Abstract extension point whose implementations append postprocessing elements to a dom4j element
 * for an analysis description; EXT_PT names the extension point.
 */
package ncsa.analysis.extensionpoints;

import ncsa.analysis.types.AnalysisDescription;

import org.dom4j.Element;

public abstract class AnalysisPostprocessingHandler {
	
	public static final String EXT_PT = "ncsa.analysis.analysisPostprocessorHandlers";
	
	public abstract void createAnalysisPostprocessingElements(Element element, AnalysisDescription aDesc);
	
}
