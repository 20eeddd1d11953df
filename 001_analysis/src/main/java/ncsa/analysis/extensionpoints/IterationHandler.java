/*
 * Abstract base for handlers that emit iteration markup into a dom4j tree. Subclasses implement
 * wrappedCreateIterationElements. By default createIterationElements builds a fresh process
 * element, lets the subclass fill it, and then appends it to the caller's element.
 */
package ncsa.analysis.extensionpoints;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.types.AnalysisNode;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public abstract class IterationHandler {
	
	public static final String EXT_PT = "ncsa.analysis.iterationHandlers";
	
	public abstract void wrappedCreateIterationElements(Element element, AnalysisNode aNode) throws HandlerException;
	
	public void createIterationElements(Element element, AnalysisNode aNode) throws HandlerException {
		DefaultElement process = new DefaultElement("process");
		wrappedCreateIterationElements(process, aNode);
		element.add(process);
	}
	
	/**
	 * With wrap false, the subclass writes straight into the given element and no process wrapper
	 * is created.
	 */
	public void createIterationElements(Element element, AnalysisNode aNode, boolean wrap) throws HandlerException {
		if(wrap) createIterationElements(element, aNode);
		else wrappedCreateIterationElements(element, aNode);
	}
	
}
