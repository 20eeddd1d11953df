package ncsa.analysis.extensionpoints;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterNode;

import org.dom4j.Element;

/**
 * Implementors add result-creation children to the analysis element; pNode may be null, so no
 * parameter node can be assumed.
 */
public interface ResultCreationHandler {

	public static final String EXT_PT = "ncsa.analysis.resultCreationHandlers";
	
	/**
	 * Create the result creation elements
	 * @param element the root 'analysis' element
	 * @param pNode the parameter node, may be null
	 * @param oDesc the linked output description
	 */
	public void createResultElements(Element element, ParameterNode pNode, OutputDescription oDesc) throws HandlerException;
	
}
