/*
 * Converts a map of names to datasets or analysis nodes into a map element of map-entry children,
 * and back again. Each value is written by a new DatasetSerializer and read by
 * DatasetSerializer.deserialize, and the map key is kept in a key attribute.
 */
package ncsa.analysis.serializers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncsa.analysis.types.AnalysisNode;
import ncsa.gis.Dataset;
import ncsa.gis.types.AnalysisParameterSerializer;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Serializer for a Map<String, Dataset>
 * 
 */
public class DatasetMapSerializer extends AnalysisParameterSerializer {
	
	private final Logger logger = Logger.getLogger(getClass());
	
	private static final String KEY = "key";
	private static final String MAP_ENTRY = "map-entry";
	private static final String MAP = "map";

	
	@SuppressWarnings("unchecked")
	public Element valueAsElement(boolean detailed, String key, Object value) {
		if(value instanceof Map) {
			Map<String, Object> stringMap = (Map<String, Object>)value;
			
			Element mapElement = new DefaultElement(MAP);
			
			for(String mapKey : stringMap.keySet()) {
				Object ds = stringMap.get(mapKey);
				
				// Values of any other type are skipped without a message, so a map of 3 entries
				// with one String value writes only 2 entries.
				if(ds instanceof Dataset || ds instanceof AnalysisNode) {
					Element entryElement = mapElement.addElement(MAP_ENTRY);
					entryElement.addAttribute(KEY, mapKey);
					
					DatasetSerializer serializer = new DatasetSerializer();
					// The outer parameter key is passed, not mapKey, so every entry is written
					// against the same parameter key.
					Element valueElement = serializer.valueAsSerializedElement(detailed, key, ds);
					
					entryElement.add(valueElement);
				}
			}
			
			return mapElement;
		} else {
			logger.error("Value must be a Map<String,String> to use StringMapSerializer");
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object valueFromElement(Element element) {
		if(element == null) {
			return null;
		}
		Map<String, Dataset> mapResult = new HashMap<String, Dataset>();
		
		
		//First try child as MAP
		Element mapElement = element.element(MAP);
		// Accepts either a wrapper that holds a map child or the map element itself.
		if(mapElement == null) {
			//If it doesn't contain map, just get all children
			mapElement = element;
		}
		
		for(Iterator<Element> i = mapElement.elementIterator(MAP_ENTRY); i.hasNext();) {
			Element entryElement = i.next();
			String mapKey = entryElement.attributeValue(KEY);
			Dataset ds = (Dataset)DatasetSerializer.deserialize(entryElement);
			// Entries that deserialize to null are dropped, and a repeated key keeps the last
			// entry read.
			if(ds != null) {
				mapResult.put(mapKey, ds);
			}
		}
		
		return mapResult;
	}

}
