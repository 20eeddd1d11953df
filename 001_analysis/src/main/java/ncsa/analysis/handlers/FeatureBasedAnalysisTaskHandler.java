/*
 * Builds the per-feature task element for an analysis that iterates over an existing dataset. The
 * element is named after the tag from the description id. It gets a ${feature} attribute, result
 * type, collection and field map variables, the iterating dataset key, the unique id, output
 * attributes and parameter attributes. The iterating dataset key comes from the
 * iteratingDatasetKey property, and that parameter gets no parameter attribute. Map parameters get
 * no attribute of their own; instead, any of them adds a single parameterInputMap attribute.
 */
package ncsa.analysis.handlers;

import java.util.List;

import ncsa.analysis.extensionpoints.AnalysisTaskHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class FeatureBasedAnalysisTaskHandler extends AnalysisTaskHandler {

	private final Logger logger = Logger.getLogger(getClass());
	
	@Override
	public void createAnalysisElements(Element element, AnalysisNode aNode) {
		element.add(createAnalysisTask(aNode));
	}
	
	public Element createAnalysisTask(AnalysisNode aNode) {
		String id = AnalysisUtils.getTagFromId(aNode.getAnalysisDescription().getId());
		
		Property p = aNode.getAnalysisDescription().getProperty("iteratingDatasetKey");
		// Without the property the key falls back to the literal invalid, which is then
		// variableized as the iteratingDataset attribute.
		String iteratingDataset = p == null ? "invalid" : p.getValue();
		
		Element analysis = new DefaultElement(id);
		analysis.addAttribute("feature", "${feature}");
		
		// variablize the extra params		
		addVariableizedAttribute(analysis, "result-type", "result.type", id);
		addVariableizedAttribute(analysis, "result-collection", "collection", id);
		addVariableizedAttribute(analysis, "field-map", "map", id);
		// The dataset key is passed with a null type, just as dataset parameters are.
		addVariableizedAttribute(analysis, "iteratingDataset", null, iteratingDataset);
		addAnalyisUniqueId(analysis, aNode);
		
		List<OutputDescription> outputs = aNode.getAnalysisDescription().getOutputs();
		for(OutputDescription o : outputs) {
			String key = o.getKey();
			String type = null;
			// Only shapefile outputs are skipped here, so newshapefile outputs still get an
			// attribute. Table outputs use result.tablemodel, and other formats get the prefix
			// result.null.
			if(o.getFormat().equals("shapefile")) continue;
			else if(o.getFormat().equals("table")) type = "tablemodel";
			analysis.addAttribute(o.getKey(), AnalysisUtils.variableizeAsConstant("result." + type, o.getKey()));
		}
		
		boolean hasMap = false;
		
		List<ParameterDescription> parms = aNode.getAnalysisDescription().getParameters();
		for(ParameterDescription parm : parms) {
			// This skips the iterating dataset and result-name parameters. The isMap check below
			// sits outside this test, so an excluded map parameter still sets hasMap.
			if(!parm.getKey().equals(iteratingDataset) && !parm.getKey().endsWith("resultName")) {
				String type = null;
				
				if(!parm.getPhylum().equals("dataset")) {
					type = "param";
				} 
				
				if(!parm.isMap()) {
					addVariableizedAttribute(analysis, parm.getKey(), type, parm.getKey());
				}
			}
			
			if(parm.isMap()) {
				hasMap = true;
			}
		}
		
		// Added at most once; for example, two map parameters still give one parameterInputMap
		// attribute.
		if(hasMap) {
			analysis.addAttribute("parameterInputMap", AnalysisUtils.variableizeAsConstant("map", "parameterInputMap"));
		}
		
		return analysis;
	}
	
	/**
	 * Picks variableize when the attribute name is in nonConstantParams, otherwise
	 * variableizeAsConstant; fixed attributes such as field-map are looked up by that attribute
	 * name.
	 */
	private void addVariableizedAttribute(Element element, String attributeName, String type, String key) {
		if(nonConstantParams.contains(attributeName)) {
			element.addAttribute(attributeName, AnalysisUtils.variableize(type, key));
		} else {
			element.addAttribute(attributeName, AnalysisUtils.variableizeAsConstant(type, key));
		}
	}

	
}
