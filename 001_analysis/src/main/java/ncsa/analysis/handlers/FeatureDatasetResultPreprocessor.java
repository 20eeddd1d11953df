/*
 * Appends a define-feature-type element for an output built from an existing dataset. It has
 * prefixed type, collection, map and feature-store keys derived from the output key, and it also
 * copies the output's geometry and guid keys. An attributes child receives one attribute per
 * property whose type is base-dataset-key, schema, field-key or base-geom-key.
 */
package ncsa.analysis.handlers;

import java.util.Collection;
import java.util.Iterator;

import ncsa.analysis.extensionpoints.ResultPreprocessingHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class FeatureDatasetResultPreprocessor extends
		ResultPreprocessingHandler {

	@Override
	public void createResultPreprocessingElements(Element element,
			OutputDescription oDesc) {
		DefaultElement ftNew = new DefaultElement("define-feature-type");
		ftNew.addAttribute("type-name", oDesc.getKey());
		ftNew.addAttribute("type-key", "result.type." + oDesc.getKey());
		ftNew.addAttribute("collection-key", "collection." + oDesc.getKey());
		ftNew.addAttribute("map-key", "map." + oDesc.getKey());
		// geom-key and guid-keys are copied from the output as given, unlike the other keys, which
		// get fixed prefixes.
		ftNew.addAttribute("geom-key", oDesc.getGeom());
		ftNew.addAttribute("guid-keys", oDesc.getGuids());
		ftNew.addAttribute("feature-store-key", "feature.store." + oDesc.getKey());
		
		
		Collection<Property> props = oDesc.getProperties();
		Element attributes = ftNew.addElement("attributes");
		
		// Properties of other types are skipped because their attribute element is never added. A
		// null property type throws NullPointerException at the equals calls.
		for(Iterator<Property> itr = props.iterator(); itr.hasNext();) {
			Property prop = itr.next();
			Element attribute = new DefaultElement("attribute");
			attribute.addAttribute("name", prop.getName());
			if(prop.getType().equals("base-dataset-key")) {
				attribute.addAttribute("type", "dataset");
				// Dataset and geometry references are variableized with a null type, field keys
				// with param, and schema values stay literal.
				attribute.addAttribute("actual-value", AnalysisUtils.variableize(null, prop.getValue()));
				attributes.add(attribute);
			} else if(prop.getType().equals("schema")) {
				attribute.addAttribute("type", "schema");
				attribute.addAttribute("actual-value", prop.getValue());
				attributes.add(attribute);
			} else if(prop.getType().equals("field-key")) {
				attribute.addAttribute("type", "field-key");
				attribute.addAttribute("actual-value", AnalysisUtils.variableize("param", prop.getValue()));
				attributes.add(attribute);
			} else if(prop.getType().equals("base-geom-key")) {
				attribute.addAttribute("type", "base-geom-key");
				attribute.addAttribute("actual-value", AnalysisUtils.variableize(null, prop.getValue()));
				attributes.add(attribute);
			}
		}

		element.add(ftNew);
	}

}
