package ncsa.maeviz.socialscience.handlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.IterationHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.utils.AnalysisUtils;

import org.dom4j.Element;

/**
 * Iteration of the analyses whose task runs once over all its inputs, as the temporary housing
 * tasks do: the analysis task handler of the type writes the one task element, and nothing
 * iterates around it.
 */
public class SingleTaskIterationHandler extends IterationHandler {

	public void wrappedCreateIterationElements(Element element, AnalysisNode aNode) throws HandlerException {
		AnalysisUtils.createAnalysisTaskHandler(aNode).createAnalysisElements(element, aNode);
	}
}
