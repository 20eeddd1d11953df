/*
 * Builds a create-network-result element for a dataset output and adds it to the parent. The
 * element wires in the links and nodes datasets named in the output's properties and the output's
 * own graph. createResultElements adds an element only when createResult returns one, which
 * happens only for dataset outputs.
 */
package ncsa.gis.network.handler;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.ResultCreationHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * produces the create-network-result XML element
 */
public class BuildNetworkResultCreationHandler implements ResultCreationHandler {
	public void createResultElements(Element parentElement, ParameterNode paramNode,
			OutputDescription outputDescription) throws HandlerException {
		Element ele = createResult(paramNode, outputDescription);
		
		if (ele != null)
			parentElement.add(ele);
	}

	private Element createResult(ParameterNode paramNode, OutputDescription outputDescription) {
		
		// Non-dataset outputs yield null, so the caller adds nothing.
		if (!outputDescription.getPhylum().equals("dataset"))
			return null;
		
		// find what this is based on
		String linked = "invalid";
		// The "links" and "nodes" property values name the input datasets. A missing property
		// leaves the literal "invalid", which is then variableized like any key.
		Property linkedProperty = outputDescription.getPropertyByName("links");
		if (linkedProperty != null)
			linked = linkedProperty.getValue();
		
		String nodesLinked = "invalid";
		Property nodesLinkedProperty = outputDescription.getPropertyByName("nodes");
		if (nodesLinkedProperty != null)
			nodesLinked = nodesLinkedProperty.getValue();
		
		String schema = null;
		//find the output key
		String resultKey;
		// With a parameter node, the result key comes from that node's description; otherwise it
		// comes from the output itself. For example, key roads gives result-key output.roads.
		if (paramNode == null) {
			resultKey = outputDescription.getKey();
		} else {
			resultKey = paramNode.getDescription().getKey();
		}

		Element buildNetwork = new DefaultElement("create-network-result");
		buildNetwork.addAttribute("result-key", "output." + resultKey);
		buildNetwork.addAttribute("type-id", AnalysisUtils.variableize("param", "networkType"));
		buildNetwork.addAttribute("result-name", "${param." + outputDescription.getKey() + ".resultName}");
		buildNetwork.addAttribute("links-input-dataset", AnalysisUtils.variableize(null,linked));
		buildNetwork.addAttribute("nodes-input-dataset", AnalysisUtils.variableize(null,nodesLinked));
		buildNetwork.addAttribute("result-graph", AnalysisUtils.variableize(null,outputDescription.getKey()));
		return buildNetwork;
	}
	
}
