/*
 * Emits the iteration steps for a network analysis into the wrapped element in two passes, one for
 * links and one for nodes. Each pass appends three steps: a feature-list generator over the
 * iterating dataset, a for-each loop whose body a NetworkAnalysisTaskHandler builds, and a
 * clear-collection step. The dataset key comes from the iteratingDatasetKey property, or is the
 * literal invalid when that property is absent.
 */
package ncsa.gis.network.handler;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.IterationHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class NetworkIterationHandler extends IterationHandler{

	public void wrappedCreateIterationElements (Element wrappedElement, AnalysisNode node) throws HandlerException {

		Property iterTypeProp = node.getAnalysisDescription().getProperty("iteratingDatasetKey");
		String iterType = "invalid";
		if (iterTypeProp != null)
			iterType = iterTypeProp.getValue();

		wrappedElement.add(createFeatureList(iterType));
		wrappedElement.add(createIterator(node, false));
		wrappedElement.add(createClearFeatureList(false));

		// In the nodes pass the dataset key gets .nodes appended, so iterating key roads gives a
		// feature-dataset built from roads.nodes.
		wrappedElement.add(createFeatureList(iterType + ".nodes"));

		wrappedElement.add(createIterator(node, true));
		wrappedElement.add(createClearFeatureList(true));		
	}

	private Element createFeatureList(String iterType) {
		Element FeatureList = new DefaultElement("feature-list-generator");
		FeatureList.addAttribute("feature-dataset", AnalysisUtils.variableize(null,iterType));
		return FeatureList;
	}

	private Element createClearFeatureList(boolean isNodes) {
		String suffix = "";
		Element ClearFeatureList = new DefaultElement("clear-collection");
		ClearFeatureList.addAttribute("collection", "${" + "feature.list" + suffix + "}");
		return ClearFeatureList;
	}

	private Element createIterator(AnalysisNode node, boolean isNodes) throws HandlerException  {
		//Iterator will iterate over each feature and then call the analysis-task

		Element iterator = new DefaultElement("for-each");
		String listSuffix = "";
		String handlerType = "network-task-handler";
		
		iterator.addAttribute("list", AnalysisUtils.variableize(null, "feature.list" + listSuffix));
		iterator.addAttribute("var", "feature");
		iterator.addAttribute("idPrefix", "feature");
		iterator.addAttribute("parallelism", "1");
		// A task handler is created on each call, and its flag is set before
		// createAnalysisElements. That flag chooses the nodes-task or links-task tag and the
		// .nodes suffix on the task's result attributes.
		NetworkAnalysisTaskHandler analysisTask = (NetworkAnalysisTaskHandler)AnalysisUtils.createAnalysisTaskHandler(node, handlerType);
		
		//set the flag
		analysisTask.setIsNodes(isNodes);
		
		analysisTask.createAnalysisElements(iterator, node);
		return iterator;
	}
}
