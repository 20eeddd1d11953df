/*
 * Declares two feature types for one output, first for the links and then for the nodes, and the
 * nodes one has every key suffixed by .nodes. Each define-feature-type takes its type, collection,
 * map, geometry and guid keys from the output. It also carries an attributes list built from the
 * output's properties, and properties of an unrecognised type are dropped.
 */
package ncsa.gis.network.handler;

import java.util.Collection;

import ncsa.analysis.extensionpoints.ResultPreprocessingHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * produces define-feature-type XML elements for the links and the nodes of an output
 */
public class NetworkIterationResultPreprocessingHandler extends ResultPreprocessingHandler {
	public void createResultPreprocessingElements(Element preprocessingElement, OutputDescription outputDescription){
	
		//same as feature, but for nodes and links
		createDefineFeature(preprocessingElement, outputDescription, false);
		createDefineFeature(preprocessingElement, outputDescription, true);
	}
	
	/**
	 * isNodes selects both the .nodes suffix and which schema property type, links-schema or
	 * nodes-schema, becomes the schema attribute.
	 */
	private void createDefineFeature(Element preprocessingElement, OutputDescription outputDescription, boolean isNodes) {
		String listSuffix = "";
		String keyword = "links-schema";
		if (isNodes) {
			listSuffix = ".nodes";
			keyword = "nodes-schema";
		}

		Element defineFeature = new DefaultElement("define-feature-type");
		defineFeature.addAttribute("type-name", outputDescription.getKey() + listSuffix);
		defineFeature.addAttribute("type-key", "result.type." + outputDescription.getKey() + listSuffix);
		defineFeature.addAttribute("collection-key", "collection." + outputDescription.getKey() + listSuffix);
		defineFeature.addAttribute("map-key", "map." + outputDescription.getKey() + listSuffix);
		defineFeature.addAttribute("geom-key", outputDescription.getGeom() + listSuffix);
		// The suffix is appended to the string form of getGuids().
		defineFeature.addAttribute("guid-keys", outputDescription.getGuids() + listSuffix);
		
		Collection<Property> props= outputDescription.getProperties();
		Element attributes = defineFeature.addElement("attributes"); 
		for (Property elem : props) {
			boolean useAttributeElem = false;
			Element attribute = new DefaultElement("attribute");
			// dom4j replaces an existing attribute of the same name, so base-dataset-key entries
			// end up with the suffixed name set below.
			attribute.addAttribute("name", elem.getName());
			
			if (elem.getType().equals("base-dataset-key")) {
				String datasetKey = elem.getValue() + listSuffix;
				if (isNodes) {
					// In the nodes pass, a get step is added to the preprocessing element that
					// reads nodesAsDataset from the base dataset bean and declares it under the
					// suffixed key. For example, value roads declares roads.nodes. This get comes
					// before this define-feature-type, which is appended only at the end.
					Element get = preprocessingElement.addElement("get");
					get.addAttribute("bean", AnalysisUtils.variableize(null, elem.getValue()));
					get.addAttribute("property", "nodesAsDataset");
					get.addAttribute("declare", datasetKey);
				}
				attribute.addAttribute("type", "dataset");
				attribute.addAttribute("actual-value", AnalysisUtils.variableize(null, datasetKey));
				attribute.addAttribute("name", elem.getName() + listSuffix);
				useAttributeElem = true;
			} else if (elem.getType().equals(keyword)) {
				attribute.addAttribute("type", "schema");
				attribute.addAttribute("actual-value", elem.getValue());
				useAttributeElem = true;
			} else if (elem.getType().equals("field-key")) {
				attribute.addAttribute("type", "field-key");
				attribute.addAttribute("actual-value", AnalysisUtils.variableize("param", elem.getValue()));
				useAttributeElem = true;
			} else if (elem.getType().equals("base-geom-key")) {
				attribute.addAttribute("type", "base-geom-key");
				attribute.addAttribute("actual-value", AnalysisUtils.variableize(null, elem.getValue()));
				useAttributeElem = true;
			}
			
			if (useAttributeElem)
				attributes.add(attribute);
		}
		
		
		preprocessingElement.add(defineFeature);
	}
}
