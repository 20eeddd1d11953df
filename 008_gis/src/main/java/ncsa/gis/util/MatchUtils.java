/*
 * Finds which entry of a MatchFilterMap applies to a set of attribute values, returning that
 * entry's key, its map, or whether any entry matched at all. Every lookup scans getPropertyMatches
 * in iteration order and stops at the first entry whose filter accepts the values, so entry order
 * decides which entry wins when several match. Features are matched by first flattening their
 * attributes into a name-to-value map with createPropertiesMap.
 */
package ncsa.gis.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.map.MatchFilterMap;
import ncsa.gis.map.PropertyMatch;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.apache.log4j.Logger;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;
import org.geotools.filter.FilterType;

/**
 * Class MatchUtils finds the property matches of a match filter map that match a set of properties.
 * 
 */
public class MatchUtils {
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(MatchUtils.class);

	
	public static String findMatchedKey(Map<String, Object> properties, MatchFilterMap matchFilterMap) 
	throws FailedComparisonException {
	  
	   // Stays null when no entry matches; unlike the methods below, this lookup uses the
	   // one-argument form of matches.
	   String key = null;
	   Collection<PropertyMatch> propertyMatches = matchFilterMap.getPropertyMatches();
	   for(PropertyMatch propertyMatch : propertyMatches) {
	      if(propertyMatch.getMatchFilter().matches(properties)) {
	         key = propertyMatch.getKey();
	         
	         break;
	      }
	   } 
	   return key;
	}

	public static Map<String,String> findMatchedMapOrKey(Map<String, Object> properties, MatchFilterMap matchFilterMap, String singleMapKey) 
	throws FailedComparisonException {
		Map<String, String> map = null;
		Collection<PropertyMatch> propertyMatches = matchFilterMap.getPropertyMatches();
		for(PropertyMatch propertyMatch : propertyMatches) {
			if(propertyMatch.getMatchFilter().matches(properties, true)) {
				map = propertyMatch.getMap();
				// An entry with an empty map is turned into a one-entry map, e.g. key "red" with
				// singleMapKey "color" gives {color=red}, so a matched entry never yields an empty
				// map.
				if(map.size() == 0) {
					map = new HashMap<String, String>();
					map.put(singleMapKey, propertyMatch.getKey());
				}

				break;
			}
		}
		return map;
	}

	public static Map<String,String> findMatchedMap(Map<String, Object> properties, MatchFilterMap matchFilterMap) 
	throws FailedComparisonException {
		Map<String, String> map = null;
		Collection<PropertyMatch> propertyMatches = matchFilterMap.getPropertyMatches();
		for(PropertyMatch propertyMatch : propertyMatches) {
			if(propertyMatch.getMatchFilter().matches(properties, true)) {
				// The entry's map is returned as it is and may be empty; null means no entry
				// matched.
				map = propertyMatch.getMap();
				break;
			}
		}
		return map;
	}

	public static boolean matches(Feature feature, MatchFilterMap matchFilterMap) 
	throws FailedComparisonException {
		Map<String, Object> propertiesMap = createPropertiesMap(feature);
		Collection<PropertyMatch> propertyMatches = matchFilterMap.getPropertyMatches();
		for(PropertyMatch propertyMatch : propertyMatches) {
			if(propertyMatch.getMatchFilter().matches(propertiesMap, true)) {
				return true;
			}
		}
		return false;
	}

	public static Map<String, Object> createPropertiesMap(Feature feature) {
		Map<String, Object> properties = new HashMap<String, Object>();
		AttributeType[] attributeTypes = feature.getFeatureType().getAttributeTypes();
		for(AttributeType attributeType : attributeTypes) {
			String name = attributeType.getName();
			Object attribute = feature.getAttribute(name);
			// Every attribute of the feature type gets an entry, including attributes whose value
			// is null.
			properties.put(name, attribute);
		}
		return properties;
	}

	// Filter comparison type codes mapped to their operator strings
	public static String filterTypeToString(short filterType) {

		String str = null;
		if(filterType == FilterType.COMPARE_EQUALS)
			str = "equals";
		if(filterType == FilterType.COMPARE_LESS_THAN)
			str = "<";
		if(filterType == FilterType.COMPARE_GREATER_THAN)
			str = ">";
		if(filterType == FilterType.COMPARE_LESS_THAN_EQUAL)
			str = "<=";
		if(filterType == FilterType.COMPARE_GREATER_THAN_EQUAL)
			str = ">=";
		if(filterType == FilterType.COMPARE_NOT_EQUALS)
			str = "nequals";

		// Codes other than the six comparisons listed above give null.
		return str;
	}

}
