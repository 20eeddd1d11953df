/*
 * Writes a list of string maps as a list element of map children, each produced by
 * StringMapSerializer, and reads those map children back into a list of maps. Items that are not
 * maps are logged and left out when writing. Maps that fail to read are logged and left out when
 * reading.
 */
package ncsa.analysis.serializers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.types.AnalysisParameterSerializer;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class StringMapListSerializer extends AnalysisParameterSerializer {

	private static final String MAP = "map";

	private static final String LIST = "list";

	private final Logger logger = Logger.getLogger(getClass());

	@SuppressWarnings("unchecked")
	public Element valueAsElement(boolean detailed, String key, Object value) {
		if (value instanceof List) {
			List<Object> values = (List<Object>) value;
			Element listElement = new DefaultElement(LIST);
			for (Object o : values) {

				// check that list contains only map
				if (o instanceof Map) {
					// A new StringMapSerializer is made for each item, and the outer key is passed
					// to each one.
					StringMapSerializer sms = new StringMapSerializer();
					listElement.add(sms.valueAsElement(detailed, key, o));
				} else {
					logger.error("List contains a non-stringMap, which will not be serialized");
				}
			}

			return listElement;

		} else {
			logger.error("Value must be a List<Map<String,String>> to use StringMapListSerializer");
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object valueFromElement(Element element) {
		if (element == null) {
			return null;
		}
		List<Object> values = new LinkedList<Object>();

		// first try and get a list element (possibly nested within
		// parameter element)
		Element listElement;
		// The element itself is used when it is named list. Otherwise its list child is used,
		// which lets the parameter be nested inside a wrapper element.
		if (element.getName().equals(LIST)) {
			listElement = element;
		} else {
			listElement = element.element(LIST);
		}

		// iterate through list
		for (Iterator<Element> i = listElement.elementIterator(MAP); i
				.hasNext();) {
			Element mapElement = i.next();

			// deserialize each element
			StringMapSerializer sms = new StringMapSerializer();
			Object o = sms.valueFromElement(mapElement);
			if (o == null) {
				logger
						.error("Unable to deserialize map from StringMapList, omitting this map: "
								+ mapElement.asXML());

			} else {
				// Only map children are read, and any other children of the list are ignored.
				values.add((Map<?, ?>) o);
			}
		}
		return values;
	}

}
