/*
 * Builds the script element that turns a finished hazard run into a result, but only for outputs
 * whose phylum is "dataset". createResultElements asks createResult for the element and appends it
 * to the parent only when one was built. The element refers to the same "hazard.hazardObj" and
 * "hazard.raster" variables that the hazard-task and raster-creation elements elsewhere in this
 * package use. It also carries the extent and display parameters through.
 */
package ncsa.maeviz.hazard.scripthandlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.ResultCreationHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class HazardResultCreationHandler implements ResultCreationHandler 
{

	/* (non-Javadoc)
	 * @see ncsa.analysis.extensionpoints.ResultCreationHandler#createResultElements(org.dom4j.Element, ncsa.analysis.types.ParameterNode, ncsa.analysis.types.OutputDescription)
	 */
	public void createResultElements(Element parent, ParameterNode node, OutputDescription outputDesc) throws HandlerException {
		Element resultElement = createResult(node, outputDesc);
		// A null element means the output was not a dataset, so nothing is added.
		if(resultElement != null) parent.add(resultElement);

	}

	/**
	 * Creates a standard result statement
	 * 
	 * @param node the analysis node
	 * @param outputDesc the output description
	 * @return The result creation element
	 */
	private Element createResult(ParameterNode node, OutputDescription outputDesc) {
		
		if(!outputDesc.getPhylum().equals("dataset")) return null;
		
		Property baseDatasetProp = outputDesc.getPropertyByType("base-dataset-key");
		// Without a "base-dataset-key" property, the literal key "invalid" is what gets
		// variableized into the hazard-dataset attribute.
		String baseDatasetKey = "invalid";
		if(baseDatasetProp != null) baseDatasetKey = baseDatasetProp.getValue();

		
		String layer = null;
		String outputKey = null;
		// The node's own description key takes precedence; the output description's key is used
		// only when no node is given.
		if(node == null){
			outputKey = outputDesc.getKey();
		}else{
			outputKey = node.getDescription().getKey();
		}
		
		
		Property theProp = outputDesc.getPropertyByType("schema");
		if(theProp != null) layer = theProp.getValue();
				
		Element resultElement = new DefaultElement("create-hazard-result");
		// For an output key "hazard" this gives result-key "output.hazard" and result-name
		// "${param.hazard.resultName}".
		String key = "output." + outputKey;
		resultElement.addAttribute("result-key", key);
		resultElement.addAttribute("result-name", "${param." + outputKey + ".resultName}");
		resultElement.addAttribute("hazard-dataset", AnalysisUtils.variableize(null, baseDatasetKey) );
		resultElement.addAttribute("hazard", AnalysisUtils.variableize(null, "hazard.hazardObj") );
		resultElement.addAttribute("raster", AnalysisUtils.variableize(null, "hazard.raster") );
		
		AnalysisUtils.addParam(resultElement, "rasteronly");
		AnalysisUtils.addParam(resultElement, "minx");
		AnalysisUtils.addParam(resultElement, "maxx");
		AnalysisUtils.addParam(resultElement, "miny");
		AnalysisUtils.addParam(resultElement, "maxy");
		AnalysisUtils.addParam(resultElement, "displayRaster");
		
		
		return resultElement;
	}

}
