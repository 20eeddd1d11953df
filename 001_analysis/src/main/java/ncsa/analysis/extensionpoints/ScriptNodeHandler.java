/*
 * Abstract extension point that turns one AnalysisNode into a single dom4j element, or fails with
 * HandlerException.
 */
package ncsa.analysis.extensionpoints;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.types.AnalysisNode;

import org.dom4j.Element;

public abstract class ScriptNodeHandler {
	
	public abstract Element createAnalysisElement(AnalysisNode aNode) throws HandlerException;
	
}
