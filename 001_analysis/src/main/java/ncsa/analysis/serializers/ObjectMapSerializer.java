/*
 * Writes a map as a map element of map-entry children. Each entry holds a value element of type
 * object whose text is a ${...} reference built from the entry's value.
 */
package ncsa.analysis.serializers;

import java.util.Map;

import ncsa.gis.types.AnalysisParameterSerializer;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class ObjectMapSerializer extends AnalysisParameterSerializer {
	private static final String TYPE = "type";

	private static final String OBJECT = "object";

	private static final String VALUE = "value";

	private static final String KEY = "key";

	private static final String MAP_ENTRY = "map-entry";

	private static final String MAP = "map";

	private final Logger logger = Logger.getLogger(getClass());
	
	@SuppressWarnings("unchecked")
	public Element valueAsElement(boolean detailed, String key, Object value) {
		if(value instanceof Map) {
			Map<String, Object> mapValue = (Map<String, Object>)value;
			
			Element mapElement = new DefaultElement(MAP);
			
			for(String mapKey : mapValue.keySet()) {
				Element entryElement = mapElement.addElement(MAP_ENTRY);
				entryElement.addAttribute(KEY, mapKey);
				
				Element vEl = entryElement.addElement(VALUE);
				vEl.addAttribute(TYPE, OBJECT);
				// The value's toString is wrapped, so a value whose text is buildings becomes
				// ${buildings}. Entries appear in the order the map's keys iterate.
				vEl.setText("${" + mapValue.get(mapKey).toString() + "}");
				
			}
			
			return mapElement;
			
		} else {
			// Input that is not a map is logged and yields null.
			logger.error("Value must be a Map<String,Object> to use ObjectMapSerializer");
			return null;
		}
	}

	@Override
	public Object valueFromElement(Element element) {
		return null;
	}

}
