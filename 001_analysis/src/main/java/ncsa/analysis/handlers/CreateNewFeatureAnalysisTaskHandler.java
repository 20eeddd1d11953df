/*
 * Builds the task element for an analysis that produces new features. The element is named after
 * the tag derived from the description id. It carries attributes for result type, result
 * collection and unique id, plus one attribute per kept output and per parameter. Each value comes
 * from AnalysisUtils.variableize or variableizeAsConstant, and the inherited nonConstantParams
 * list decides which of the two is used.
 */
package ncsa.analysis.handlers;

import java.util.List;

import ncsa.analysis.extensionpoints.AnalysisTaskHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.utils.AnalysisUtils;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class CreateNewFeatureAnalysisTaskHandler extends AnalysisTaskHandler {
	
	@Override
	public void createAnalysisElements(Element element, AnalysisNode aNode) {
		element.add(createAnalysisTask(aNode));
	}
	
	public Element createAnalysisTask(AnalysisNode aNode) {
		String id = AnalysisUtils.getTagFromId(aNode.getAnalysisDescription().getId());
		Element analysis = new DefaultElement(id);
		
		addVariableizedAttribute(analysis, "result-type", "result.type", id);
		addVariableizedAttribute(analysis, "result-collection", "collection", id);
		addAnalyisUniqueId(analysis, aNode);
		
		List<OutputDescription> outputs = aNode.getAnalysisDescription().getOutputs();
		for(OutputDescription o : outputs) {
			String type = null;
			// Shapefile and newshapefile outputs get no attribute. Table outputs use the
			// result.tablemodel prefix, while any other format concatenates a null type, which
			// gives the literal prefix result.null.
			if(o.getFormat().equals("shapefile") || o.getFormat().equals("newshapefile")) continue;
			else if(o.getFormat().equals("table")) type = "tablemodel";
			analysis.addAttribute(o.getKey(), AnalysisUtils.variableizeAsConstant("result." + type, o.getKey()));
		}
		
		List<ParameterDescription> parms = aNode.getAnalysisDescription().getParameters();
		for(ParameterDescription p : parms) {
			// Result-name parameters are left out here; the result creation handler reads them
			// itself as ${param.<output key>.resultName}.
			if(p.getKey().endsWith("resultName")) continue;
			
			String type = null;
			// Dataset parameters pass a null type to the variableize helpers, and every other
			// phylum passes param.
			if(!p.getPhylum().equals("dataset")) {
				type = "param";
			} 
			if(nonConstantParams.contains(p.getKey())) {
				analysis.addAttribute(p.getKey(), AnalysisUtils.variableize(type, p.getKey()));
			} else {
				analysis.addAttribute(p.getKey(), AnalysisUtils.variableizeAsConstant(type, p.getKey()));
			}
		}
		
		return analysis;
	}
	
	/**
	 * Picks variableize when the attribute name is listed in nonConstantParams, otherwise
	 * variableizeAsConstant. The lookup is by attribute name, so result-type uses variableize only
	 * if the string result-type itself is listed.
	 */
	private void addVariableizedAttribute(Element element, String attributeName, String type, String key) {
		if(nonConstantParams.contains(attributeName)) {
			element.addAttribute(attributeName, AnalysisUtils.variableize(type, key));
		} else {
			element.addAttribute(attributeName, AnalysisUtils.variableizeAsConstant(type, key));	
		}
	}
	
}
