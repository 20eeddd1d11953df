/*
 * Chooses an occupancy type for a GIS feature. It copies every feature attribute into a
 * name-to-value map and asks MatchUtils for the mapping-dataset key whose filter matches that map.
 * Null is returned when no filter matches.
 */
package ncsa.maeviz.util;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.util.MatchUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.apache.log4j.Logger;
import org.geotools.feature.AttributeType;
import org.geotools.feature.Feature;

/**
 * A quick little utility class to select an occupancy type for a GIS feature
 */
public class OccUtil {
	private static final Logger logger = Logger.getLogger(OccUtil.class);

	public static String selectOccupancyType(Feature f, MappingDataset mappingDataSet) throws FailedComparisonException{
		String result = MatchUtils.findMatchedKey(createPropertiesMap(f), mappingDataSet.getFilterMap());
		
		if(result == null){
			return null;
		}
		
		return result;
	}
	
	/**
	 * Values stay as the raw attribute objects, so filters compare against their native types. A
	 * repeated attribute name keeps only the last value read.
	 */
	private static Map<String, Object> createPropertiesMap(Feature f){
		Map<String, Object> result = new HashMap<String, Object>();
		
		for (AttributeType type : f.getFeatureType().getAttributeTypes()) {
			String name = type.getName();
			result.put(name, f.getAttribute(name));
		}
		
		return result;
	}
}
