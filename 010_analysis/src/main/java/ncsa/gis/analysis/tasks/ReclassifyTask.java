/*
 * Reads each feature of the input dataset and copies it into a new in-memory collection whose
 * schema adds one trailing String attribute. That attribute holds the key that MatchUtils matched
 * against the mapping's filter map, or "NONE FOUND" when nothing matched. The features and mapping
 * setters must be called before execute. The includeFound and includeNull flags decide which
 * copied rows are kept. execute wraps the collection as a new FeatureDataset and stores it in
 * result, which getResults hands back; any failure is logged and rethrown as TaskException, and
 * the monitor is always marked done.
 */
package ncsa.gis.analysis.tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.gis.util.MatchUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.factory.FactoryConfigurationError;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.SchemaException;

public class ReclassifyTask implements Task {

	private final Logger logger = Logger.getLogger(getClass());
	
	public static final String KEY_FEATURES = "features";
	public static final String KEY_RECLASSIFY_MAPPING = "reclassify-mapping";
	public static final String KEY_INCLUDE_FOUND = "include-found";
	public static final String KEY_INCLUDE_NULL = "include-null";
	
	private FeatureDataset features;
	private MappingDataset mapping;
	/**
	 * Both flags default to true, so every copied row is kept unless a caller turns one off.
	 */
	private boolean includeFound = true;
	private boolean includeNull = true;
	/**
	 * Stays null until execute finishes without error, so getResults returns a null value before
	 * that.
	 */
	private FeatureDataset result;
	
	@Override
	public void execute(IProgressMonitor monitor)	throws TaskException {
		try {
			FeatureCollection newCollection = FeatureCollections.newCollection();
			// The schema is built before the loop because each new row is created against it.
			DefaultFeatureType t = createSchema();
			Feature feature = null;
			// reconstruct features onto new one (new schema)
			FeatureCollection oldCollection = features.getFeatureSource().getFeatures();
			// Total work equals the source feature count, and every feature advances it by one
			// whether or not its row is kept.
			monitor.beginTask("Begin Reclassification", oldCollection.size());
			logger.debug("MAPPING: " + mapping.getFriendlyName());
			mapping.getFilterMap();
			FeatureIterator iterator = oldCollection.features();
			try {
				while(iterator.hasNext()) {
					feature = iterator.next();
					Map<String, Object> featureProperties = MatchUtils.createPropertiesMap(feature);
					String found = MatchUtils.findMatchedKey(featureProperties, mapping.getFilterMap());
					// Attribute values come first in source schema order, so the one value
					// appended next lines up with the extra last attribute.
					List<Object> temp = createTemp(feature);
					
					boolean hit = false;
					if(found != null) {
						hit = true;
						temp.add(found);
					}
					else {
						hit = false;
						temp.add("NONE FOUND");
					}
					
					// && binds tighter than ||, so a row is kept when it matched and includeFound
					// is set, or when it did not match and includeNull is set; with includeFound
					// false and includeNull true only "NONE FOUND" rows remain.
					if(hit && includeFound || !hit && includeNull)
						newCollection.add(t.create(temp.toArray()));
						
					monitor.worked(1);
				}
			} finally {
				// Closing in finally releases the iterator even when creating a feature throws.
				oldCollection.close(iterator);
			}
			// Keeps the result from being empty by adding one "PLACEHOLDER" row. It copies the
			// attributes of the last feature read, or nulls when the source had no features.
			if(newCollection.size() == 0) {
				List<Object> temp = feature != null ? createTemp(feature)
						: new LinkedList<Object>(Collections.nCopies(t.getAttributeCount() - 1, null));
				temp.add("PLACEHOLDER");
				newCollection.add(t.create(temp.toArray()));
			}
			
			// Uses the same type name that createSchema gives the new schema, so the two must be
			// kept in step.
			FeatureSource featureSource = new CollectionDataStore(newCollection).getFeatureSource("ReclassifedResult");
			result = new FeatureDataset();
			result.setFeatureSource(featureSource);
			result.setFeatureGeometryType(features.getFeatureGeometryType());
			result.setFriendlyName("Reclassified Result");
			result.setTypeId(features.getTypeId());
			// The style is built last because createStyle receives the result after its source and
			// type are set.
			result.setStyle(StyleProvider.createStyle(result));		
		} catch(Throwable t) {
			logger.error("Failed", t);
			throw new TaskException("Task failed", t);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Returns a mutable list of the feature's attribute values so the caller can append the
	 * classification value.
	 */
	private List<Object> createTemp(Feature feature)	{
		Object[] attributes = feature.getAttributes(null);
		List<Object> temp = new LinkedList<Object>();
		for(Object o : attributes)
			temp.add(o);
		return temp;
	}
	
	/**
	 * Copies the source schema's attribute types in order and appends a String attribute named
	 * "newType".
	 */
	private DefaultFeatureType createSchema() throws FactoryConfigurationError, SchemaException {
		FeatureType schema = features.getFeatureSource().getSchema();
		List<AttributeType> attributes = new LinkedList<AttributeType>();
		for(AttributeType at : schema.getAttributeTypes())
			attributes.add(at);
		attributes.add(AttributeTypeFactory.newAttributeType("newType", String.class));
		return (DefaultFeatureType)FeatureTypeBuilder.newFeatureType(attributes.toArray(new AttributeType[attributes.size()]), "ReclassifedResult");
	}
	
	public FeatureDataset getFeatures() {
		return features;
	}
	
	public void setFeatures(FeatureDataset features) {
		this.features = features;
	}
	
	public boolean isIncludeFound() {
		return includeFound;
	}
	
	public void setIncludeFound(boolean includeFound) {
		this.includeFound = includeFound;
	}
	
	public boolean isIncludeNull()	{
		return includeNull;
	}
	
	public void setIncludeNull(boolean includeNull)	{
		this.includeNull = includeNull;
	}
	
	public MappingDataset getMapping() {
		return mapping;
	}
	
	public void setMapping(MappingDataset mapping) {
		this.mapping = mapping;
	}
	
	/**
	 * Builds a new map on each call with the single result under "FragMapAnalysis".
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		results.put("FragMapAnalysis", result);
		return results;
	}
	
}
