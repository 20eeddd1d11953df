/*
 * Emits the body of a feature-creating iteration. The task element comes from the
 * AnalysisTaskHandler that AnalysisUtils creates for the node, and a commit-feature-iterator
 * element follows it that points at the output's feature store and the analysis collection.
 */
package ncsa.analysis.handlers;

import java.util.List;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.AnalysisTaskHandler;
import ncsa.analysis.extensionpoints.IterationHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.utils.AnalysisUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class CreateNewFeatureIterationHandler extends IterationHandler {

	private final Logger logger = Logger.getLogger(getClass());
	
	@Override
	public void wrappedCreateIterationElements(Element element, AnalysisNode aNode) throws HandlerException {
		AnalysisTaskHandler ath = AnalysisUtils.createAnalysisTaskHandler(aNode);
		// The task is added first so that the commit element follows it inside the same parent.
		ath.createAnalysisElements(element, aNode);
		
		element.add(createWriteFeatures(aNode));
	}
	
	private Element createWriteFeatures(AnalysisNode aNode) {
		List<OutputDescription> ods = aNode.getAnalysisDescription().getOutputs();
		// Only the first output is used, and extra outputs only log a warning. An empty output
		// list makes get(0) throw IndexOutOfBoundsException.
		if(ods.size() > 1) {
			logger.warn("More than one output for simple feature iterator...this isn't going to work");
		}
		OutputDescription od = ods.get(0);
		Element element = new DefaultElement("commit-feature-iterator");
		// The store variable comes from the output key and the collection from the descriptor tag;
		// for example, output key bldg gives ${feature.store.bldg}.
		element.addAttribute("feature-store", "${feature.store." + od.getKey() + "}");
		element.addAttribute("feature-collection", "${collection." + aNode.getAnalysisDescription().getDescriptor().getTag() + "}");
		return element;
	}
	
}
