/*
 * Adds a create-new-result element for a dataset output that references the output's feature store
 * and result type variables; outputs of any other phylum add nothing.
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

public class CreateNewFeatureResultCreationHandler implements ResultCreationHandler {

	@Override
	public void createResultElements(Element element, ParameterNode pNode, OutputDescription oDesc) throws HandlerException {
		Element result = createResult(pNode, oDesc);
		if(result != null) element.add(result);
	}
	
	private Element createResult(ParameterNode pNode, OutputDescription oDesc) {
		if(!oDesc.getPhylum().equals("dataset")) return null;
		
		String mapKey = null;
		String foKey = null;
		
		// The result key uses the linked parameter's key when a node is given, otherwise the
		// output key; for example, output out with no node gives output.out.
		if(pNode == null) {	
			foKey = oDesc.getKey();
		} else {
			foKey = pNode.getDescription().getKey();
		}
		
		// type-id is written only when the output has a schema property.
		Property schemaProp = oDesc.getPropertyByType("schema");
		String schemaKey = schemaProp == null ? null : schemaProp.getValue();
		
		Element rel = new DefaultElement("create-new-result");
		rel.addAttribute("result-key", "output." + foKey);
		if(schemaKey != null) rel.addAttribute("type-id", schemaKey);
		// The result name reads the parameter variable named after the output key plus
		// .resultName, which the task handlers skip.
		rel.addAttribute("result-name", "${param." + oDesc.getKey() + ".resultName}");
		rel.addAttribute("feature-store", AnalysisUtils.variableize("feature.store", oDesc.getKey()));
		rel.addAttribute("type", AnalysisUtils.variableize("result.type", oDesc.getKey()));
		
		return rel;
	}
	
}
