/*
 * Builds a network-iteration-create-result element for a dataset output and adds it to the parent;
 * non-dataset outputs produce no element. The element ties the result to its base dataset, to the
 * links and nodes feature collections keyed by the output, and to the output's result type.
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

public class NetworkIterationResultCreationHandler implements ResultCreationHandler {
	public void createResultElements(Element parentElement, ParameterNode paramNode,
			OutputDescription outputDescription) throws HandlerException {
		Element ele = createResult(paramNode, outputDescription);
		if (ele != null)
			parentElement.add(ele);
	}

	private Element createResult(ParameterNode paramNode, OutputDescription outputDescription) {
		if (!outputDescription.getPhylum().equals("dataset"))
			return null;
		
		//find what this is based on
		String linked = "invalid";

		// The base dataset comes from a base-dataset-key property, falling back to base-geom-key.
		// With neither property, the literal invalid is variableized instead.
		Property linkedProperty = outputDescription.getPropertyByType("base-dataset-key");
		if (linkedProperty == null)
			linkedProperty = outputDescription.getPropertyByType("base-geom-key");
		if (linkedProperty != null)
			linked = linkedProperty.getValue();

		String schema = null;
		//find the output key
		String resultKey;
		// result-key uses the parameter node's key when a node is given, else the output's key.
		if (paramNode == null) {
			resultKey = outputDescription.getKey();
		} else {
			resultKey = paramNode.getDescription().getKey();
		}

		Property schemaProperty = outputDescription.getPropertyByType("schema");
		if (schemaProperty != null) {
			schema = schemaProperty.getValue(); 
		}

		Element feature = new DefaultElement("network-iteration-create-result");
		feature.addAttribute("result-key", "output." + resultKey);
		// type-id is written only when the output has a schema property.
		if (schema != null)
			feature.addAttribute("type-id", schema);
		feature.addAttribute("result-name", "${param." + outputDescription.getKey() + ".resultName}");

		feature.addAttribute("input-dataset", AnalysisUtils.variableize(null,linked));
		// For output key roads, the collection references are built from prefix collection with
		// keys roads and roads.nodes, and type from prefix result.type with key roads.
		feature.addAttribute("links-feature-collection", AnalysisUtils.variableize("collection", outputDescription.getKey()));
		feature.addAttribute("nodes-feature-collection", AnalysisUtils.variableize("collection", outputDescription.getKey()+".nodes"));
		feature.addAttribute("type", AnalysisUtils.variableize("result.type", outputDescription.getKey()));

		return feature;
	}
}
