/*
 * Writes a list as a list element with one child per item, each produced by StringSerializer, and
 * reads value children back into a list of strings. Reading accepts either a wrapper that holds a
 * list child or the list element itself.
 */
package ncsa.analysis.serializers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.serializers.StringSerializer;
import ncsa.gis.types.AnalysisParameterSerializer;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class StringListSerializer extends AnalysisParameterSerializer {

	private static final String LIST = "list";

	private final Logger logger = Logger.getLogger(getClass());

	@SuppressWarnings("unchecked")
	public Element valueAsElement(boolean detailed, String key, Object value) {
		if (value instanceof List) {
			List<Object> values = (List<Object>) value;
			Element listElement = new DefaultElement(LIST);
			// Every item is passed on whatever its type, and a new StringSerializer is made for
			// each item.
			for (Object o : values) {
				listElement.add(new StringSerializer().valueAsElement(detailed,
						key, o));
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
		List<String> values = new LinkedList<String>();

		Element listElement = element.element(LIST);
		if (listElement == null) {
			listElement = element;
		}
		// iterate through list
		for (Iterator<Element> i = listElement.elementIterator("value"); i
				.hasNext();) {
			Element child = i.next();

			// deserialize each element
			Object o = StringSerializer.deserialize(child);
			// A child that fails to deserialize is logged with its XML and omitted, so the result
			// can be shorter than the number of value children. Other children are kept through
			// toString.
			if (o == null) {
				logger
						.error("Unable to deserialize string from StringList, omitting this Object: "
								+ child.asXML());

			} else {
				values.add(o.toString());
			}
		}
		return values;
	}

}
