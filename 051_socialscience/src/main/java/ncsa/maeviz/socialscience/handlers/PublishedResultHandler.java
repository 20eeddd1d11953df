package ncsa.maeviz.socialscience.handlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.ResultCreationHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterNode;

import org.dom4j.Element;

/**
 * Result creation of the outputs a task publishes itself as "output.&lt;key&gt;" (the temporary
 * housing tasks' text files, result collection and metrics table): the script has nothing to
 * create, and stores the published dataset as it does every result.
 */
public class PublishedResultHandler implements ResultCreationHandler {

	public void createResultElements(Element element, ParameterNode pNode, OutputDescription oDesc)
			throws HandlerException {
		// the task has published the result
	}
}
