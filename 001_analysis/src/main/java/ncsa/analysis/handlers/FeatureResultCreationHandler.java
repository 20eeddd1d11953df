/*
 * Adds a create-result element for a dataset output derived from an existing dataset, linking the
 * result to its input dataset, feature store and result type variables; outputs of other phyla add
 * nothing.
 */
package ncsa.analysis.handlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.ResultCreationHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class FeatureResultCreationHandler implements ResultCreationHandler {

	@Override
	public void createResultElements(Element element, ParameterNode pNode, OutputDescription oDesc) throws HandlerException {
		Element result = createResult(pNode, oDesc);
		if(result != null) element.add(result);
	}
	
	private Element createResult(ParameterNode pNode, OutputDescription oDesc) {
		if(!oDesc.getPhylum().equals("dataset")) return null;
		
		// The input dataset key is the base-dataset-key property, or else the base-geom-key
		// property, or else the literal invalid.
		Property baseProp = oDesc.getPropertyByType("base-dataset-key");
		if(baseProp == null) baseProp = oDesc.getPropertyByType("base-geom-key");
		String baseKey = baseProp == null ? "invalid" : baseProp.getValue();
		
		String mapKey = null;
		String foKey = null;
		
		// The result key uses the parameter node key when a node is given, otherwise the output
		// key; for example, parameter key inv gives output.inv.
		if(pNode == null) {	
			foKey = oDesc.getKey();
		} else {
			foKey = pNode.getDescription().getKey();
		}
		
		Property schemaProp = oDesc.getPropertyByType("schema");
		String schemaKey = schemaProp == null ? null : schemaProp.getValue();

		Element rel = new DefaultElement("create-result");
		rel.addAttribute("result-key", "output." + foKey);
		// type-id is added only when the output has a schema property.
		if(schemaKey != null) rel.addAttribute("type-id", schemaKey);
		rel.addAttribute("result-name", "${param." + oDesc.getKey() + ".resultName}");
		// The base key is variableized with a null type, matching how the preprocessors treat
		// dataset references.
		rel.addAttribute("input-dataset", AnalysisUtils.variableize(null, baseKey));
		rel.addAttribute("feature-store", AnalysisUtils.variableize("feature.store", oDesc.getKey()));
		rel.addAttribute("type", AnalysisUtils.variableize("result.type", oDesc.getKey()));
		
		return rel;
	}
	
}
