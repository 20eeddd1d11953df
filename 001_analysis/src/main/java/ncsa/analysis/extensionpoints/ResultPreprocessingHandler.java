package ncsa.analysis.extensionpoints;

import ncsa.analysis.types.OutputDescription;

import org.dom4j.Element;

/**
 * Extension point identified by EXT_PT; subclasses append feature-type definition elements for one
 * output description.
 */
public abstract class ResultPreprocessingHandler {
	
	public static final String EXT_PT = "ncsa.analysis.resultPreprocessorHandlers";
	
	/**
	 * Create the feature map creation elements
	 * @param element the root 'analysis' element
	 * @param oDesc the linked output description
	 */
	public abstract void createResultPreprocessingElements(Element element, OutputDescription oDesc);
	
}
