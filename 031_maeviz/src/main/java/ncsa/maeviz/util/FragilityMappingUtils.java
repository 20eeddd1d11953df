package ncsa.maeviz.util;

import java.util.Map;

import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.util.MatchUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.types.FragilitySet;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.geotools.feature.Feature;

/**
 * A special utility class to do fragility mapping against GIS datasets
 * using a mapping dataset.
 * 
 */
public class FragilityMappingUtils {

	/**
	 * Given a input fragility dataset and a building feature from the
	 * building dataset, uses mapping information to turn the key in the
	 * mapping dataset for the given feature into a fragility set.
	 * 
	 * 
	 * @param fragilityDataset Input fragility dataset
	 * @param f Input building feature
	 * @param mappingDataSet The mapping dataset to use to do mapping
	 * @param mappingDatasetKey Key in the mapping dataset to grab
	 * @return the fragility set appropriate to the building feature we are modeling
	 */
	public static FragilitySet selectFragilitySet(FragilityDataset fragilityDataset, Feature f, MappingDataset mappingDataSet, String mappingDatasetKey) throws FailedComparisonException, FragilityNotFoundException{ 
		// Returns null when no mapping entry matches the feature's attributes.
		Map<String, String> foundMap = retrieveMappingMap(f, mappingDataSet, mappingDatasetKey);
		
		if(foundMap == null){
			return null;
		}
		
		// The value stored under mappingDatasetKey in the matched entry is looked up in the
		// fragility dataset's "ID" index.
		return selectFragilitySet(foundMap.get(mappingDatasetKey), fragilityDataset);
	}
	
	/** Given a feature and a dataset, find the mapping from the dataset.  Assumes key "ID" */
	public static Map<String, String> retrieveMappingMap(Feature f, MappingDataset mappingDataSet) throws FailedComparisonException
	{
		return retrieveMappingMap(f, mappingDataSet, "ID");
	}
	
	/** Given a feature and a dataset, find the mapping from the dataset with given mappingDatasetKey */
	public static Map<String, String> retrieveMappingMap(Feature f, MappingDataset mappingDataSet, String mappingDatasetKey) throws FailedComparisonException
	{
		// Matches the feature's attribute names and values against the mapping dataset's filter
		// map.
		Map<String, Object> properties = MatchUtils.createPropertiesMap(f);
		Map<String, String> foundMap = MatchUtils.findMatchedMapOrKey(properties, mappingDataSet.getFilterMap(), mappingDatasetKey);
		
		return foundMap == null ? null : foundMap;
	}

	/** Selects the fragility set based on the id -- returns the found fragility set */
	public static FragilitySet selectFragilitySet(String id, FragilityDataset dataset) throws FragilityNotFoundException
	{
		// The id is always looked up under the "ID" index name, whatever key was used for the
		// mapping.
		return dataset.getIndexedFragilitySet("ID", id);
	}
}
