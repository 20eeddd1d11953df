/*
 * Converts a map of strings to and from a dom4j element tree. valueAsElement writes a "map"
 * element with one "map-entry" per key, and each entry holds a "value" child typed as string.
 * valueFromElement reads those entries back into a new HashMap. The reader accepts either the map
 * element itself or a parent that contains it, and it takes a value from a "value" attribute
 * before falling back to the child's trimmed text.
 */
package ncsa.analysis.serializers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ncsa.gis.types.AnalysisParameterSerializer;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class StringMapSerializer extends AnalysisParameterSerializer {
	
	private static final String VALUE = "value";
	private static final String KEY = "key";
	private static final String MAP_ENTRY = "map-entry";
	private static final String MAP = "map";
	private final Logger logger = Logger.getLogger(getClass());

	public Element valueAsElement(boolean asContainer, String rootName,
			Object value) {
		Map<String,String> valueMap = null;
		// A null value is treated as an empty map, so the result is an empty "map" element rather
		// than null.
		if(value==null){
			value = new HashMap<String,String>(); 
		}
		if(value instanceof Map<?,?>){
			valueMap = (Map<String,String>) value;
			Element mapElement = new DefaultElement(MAP);
			Set<String> keySet = valueMap.keySet();
			for(String key : keySet){
				Element mapEntryElement = mapElement.addElement(MAP_ENTRY);
				mapEntryElement.addAttribute(KEY, key);
				Element valueElement = mapEntryElement.addElement(VALUE);
				valueElement.addAttribute("type", "string");
				String valueString = valueMap.get(key);
				// Null map values are written as empty text, so after a round trip they read back
				// as "" instead of null.
				if(valueString==null){
					valueString = "";
				}
				valueElement.setText(valueString);
			}
			return mapElement;
		}
		logger.error("Value must be a Map<String,String> to use StringMapSerializer...was "+value);
		return null;
	}

	@Override
	public Object valueFromElement(Element valueElement) {
		if(valueElement==null){
			return null;
		}
		Map<String,String> stringMap = new HashMap<String,String>();
		Element mapElement = valueElement.element(MAP);
		// With no "map" child, the given element is taken to be the map itself, so a bare map
		// element and a wrapper around one both parse.
		if(mapElement==null){
			mapElement = valueElement;
		}
		Iterator<Element> mapEntryIt = mapElement.elementIterator(MAP_ENTRY);
		while(mapEntryIt.hasNext()){
			Element element = mapEntryIt.next();
			String key = element.attributeValue(KEY);
			String value = element.attributeValue(VALUE);
			// A "value" attribute wins over a "value" child. With neither present the key maps to
			// null, and a repeated key keeps the last entry read.
			if(value==null){
				Element valueChild = element.element(VALUE);
				if(valueChild!=null){
					value = valueChild.getTextTrim();
				}
			}
			stringMap.put(key, value);
		}
		return stringMap;
	}

}
