/*
 * Writes a list of datasets and analysis nodes as a list element with one child per item, each
 * produced by a DatasetSerializer. Reading passes every child element back through
 * DatasetSerializer.deserialize.
 */
package ncsa.analysis.serializers;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.types.AnalysisNode;
import ncsa.gis.Dataset;
import ncsa.gis.types.AnalysisParameterSerializer;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class MultipleDatasetSerializer extends AnalysisParameterSerializer {

	private final Logger logger = Logger.getLogger(getClass());

	public Element valueAsElement(boolean detailed, String key, Object value) {
		return valueAsElement(detailed, key, value, false);
	}
	
	public Element valueAsElement(boolean detailed, String key, Object value, boolean forceUnexecutedReference) {
		Element parent = new DefaultElement("list");
		if (value instanceof List<?>) {
			List<?> vlist = (List<?>) value;
			for(Object o : vlist) {
				// Items of other types are skipped. forceUnexecutedReference is passed through, so
				// each node can be kept as a placeholder.
				if (o instanceof Dataset || o instanceof AnalysisNode) {
					Element child = new DatasetSerializer().valueAsSerializedElement(detailed, key, o, forceUnexecutedReference);
					parent.add(child);
				}
			}
		} else {
			logger.error("Value must be a dataset to use DatasetSerializer");
			return null;
		}
		return parent;
	}

	
	@Override
	public Object valueFromElement(Element element) {
		// Every child element is read whatever its name, and children that deserialize to null are
		// left out of the result.
		List<?> dsList = element.elements();
		List<Object> values = new LinkedList<Object>();
		for(Object o : dsList) {
			Object v = DatasetSerializer.deserialize((Element)o);
			if(v != null) {
				values.add(v);
			}
		}
		return values;
	}

}
