package ncsa.gis.network.handler;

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

/**
 * Builds one analysis task element for one iteration pass: links by default, nodes after
 * setIsNodes(true).
 */
public class NetworkAnalysisTaskHandler extends AnalysisTaskHandler {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Must be set before createAnalysisTask; it selects the nodes-task property and appends .nodes
	 * to network output keys.
	 */
	boolean isNodes = false;
	public void createAnalysisElements (Element analysisTasks, AnalysisNode node) {
		analysisTasks.add(createAnalysisTask(node));
	}

	public void setIsNodes(boolean isNodes) {
		this.isNodes = isNodes;
	}

	public Element createAnalysisTask (AnalysisNode node) {
		Property iterTypeProp = node.getAnalysisDescription().getProperty("iteratingDatasetKey");
		// Without iteratingDatasetKey the literal "invalid" is used, so only a parameter with that
		// exact key is skipped as the iteration parameter.
		String iterType = "invalid";
		if (iterTypeProp != null)
			iterType = iterTypeProp.getValue();

		String datasetSuffix = "";
		String taskProperty = "links-task";
		if (isNodes) {
			datasetSuffix = ".nodes";
			taskProperty = "nodes-task";
		}

		String taskTag = getTaskTagFromProperty(node, taskProperty);

		//create the task element
		Element taskElement = new DefaultElement(taskTag);
		taskElement.addAttribute("feature", "${feature}");
		addVariableizedAttribute(taskElement, "iteratingDataset", null, iterType);	
		addAnalyisUniqueId(taskElement, node);

		boolean parameterInputMap = false;
		// add all output parameters
		for (OutputDescription output : (List<OutputDescription>) (List) node.getAnalysisDescription().getOutputs()) {
			String variableName = output.getKey();
			String result_type_prefix = null;
			//shapefiles are skipped; networks also set result.type:key1 (type attribute), map:key1 (field-map) and the collection
			if (output.getFormat().equals("shapefile"))
				continue;
			// For example, network output net in the nodes pass takes result-type, field-map and
			// result-collection from result.type, map and collection under net.nodes.
			if (output.getFormat().equals("network")) {
				addVariableizedAttribute(taskElement, "result-type", "result.type", variableName + datasetSuffix);
				addVariableizedAttribute(taskElement, "field-map", "map", variableName  + datasetSuffix);
				addVariableizedAttribute(taskElement, "result-collection", "collection", variableName  + datasetSuffix);
			}

			if (output.getFormat().equals("table"))
				result_type_prefix = "tablemodel";

			taskElement.addAttribute(output.getKey(), AnalysisUtils.variableizeAsConstant("result."+result_type_prefix, output.getKey()));
		}
		
		// add all the parameters
		// look for:
		// redundant iter type parameter: iterTypeProp
		// special case: nonConstantParams - add these as variables var param.{var}
		//  or add as constants: add_constant param.{var} ${param.{var}}
		for (ParameterDescription param : (List<ParameterDescription>) (List) node.getAnalysisDescription().getParameters()) {
			//skip the iter type & resultname
			if (!param.getKey().equals(iterType) && !param.getKey().endsWith("resultName")) {

				//point everything to param.(name), except datasets, we use the "collections"
				String prefix = null;
				// Datasets keep a null prefix and resolve by their bare key; every other phylum
				// resolves under param.
				if (!param.getPhylum().equals("dataset"))
					prefix = "param";

				// Map parameters get no attribute of their own. Any map parameter, even one
				// skipped as the iteration type or resultName, makes the loop add a single
				// parameterInputMap attribute afterwards.
				if (!param.isMap()) {
					addVariableizedAttribute(taskElement, param.getKey(), prefix, param.getKey());
				}
			}
			
			//set up field map for parameters which are remapped
			if (param.isMap())
				parameterInputMap = true;
		
		}

		//set up field map for parameters which are remapped
		if (parameterInputMap)
			taskElement.addAttribute("parameterInputMap", AnalysisUtils.variableizeAsConstant("map", "parameterInputMap"));
		
		return taskElement;
	}

	/**
	 * Returns null and logs an error when the analysis type lacks the links-task or nodes-task
	 * property.
	 */
	private String getTaskTagFromProperty(AnalysisNode node, String tag ) {
		Property tagProperty = node.getAnalysisDescription().getAnalysisTypeProperties().get(tag);
		if (tagProperty != null) {
			return tagProperty.getValue();
		} else {
			logger.error("Missing " + tag + " property to define what task we run");
			return null;
		}		
	}

	private void addVariableizedAttribute(Element element, String destParamName, String prefix, String resultType) {

		// parameters listed in nonConstantParams are added as variables,
		// all others are added as constants
		if (nonConstantParams.contains(destParamName))
			element.addAttribute(destParamName, AnalysisUtils.variableize(prefix, resultType));
		else 
			element.addAttribute(destParamName, AnalysisUtils.variableizeAsConstant(prefix, resultType));
	}

}
