/*
 * Base class for feature analyses, with helpers that build an output schema extending an input
 * dataset's attributes, fill rows, and wrap the collection as a FeatureDataset. Subclasses take
 * attribute types from getNewAttributeTypes, optionally add fields, make a type with createSchema,
 * start each row with startNewFeature, add it with addNewFeature, then wrap with initResult and
 * register with addResult. Row values must follow schema order: the source attributes, then the
 * feature ID under featureId, then any fields added later.
 */
package ncsa.gis.analysis.types;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;

public abstract class FeatureAnalysisTask implements Task {

	private final Logger logger = Logger.getLogger(getClass());
	
	public static final String KEY_FEATURE_ID = "featureId";
	/**
	 * When set, initResult uses this as the result's friendly name instead of the type name.
	 */
	private String resultName;
	/**
	 * getResults returns this map itself, so callers see results added later.
	 */
	private Map<String, Dataset> resultMap = new HashMap<String, Dataset>();
	
	protected List<AttributeType> getNewAttributeTypes(FeatureDataset dataset) throws IOException {
    	FeatureType schema = dataset.getFeatureSource().getFeatures().getSchema();
        List<AttributeType> attributes = new LinkedList<AttributeType>();
        for(AttributeType at : schema.getAttributeTypes())
        	attributes.add(at);
        addAttributeField(attributes, KEY_FEATURE_ID, String.class);
        return attributes;
	}
	
	protected void addAttributeField(List<AttributeType> attributes, String key, Class type) {
        attributes.add(AttributeTypeFactory.newAttributeType(key, type));
	}
	
	/**
	 * Doubles are returned as they are and any other value is parsed from its toString: Integer 3
	 * gives 3.0, the string "12.5" gives 12.5, and "abc" gives 0.0. A missing or null attribute
	 * hits the NullPointerException branch, is logged and also gives 0.0, so a zero result may
	 * mean bad data.
	 */
	protected double fieldAsDouble(Feature feature, String field) {
		Object o = feature.getAttribute(field);
		if(o instanceof Double)
			return (Double)o;
		try {
			return Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			return 0.0d;
		} catch (NullPointerException e) {
			logger.error("field doesn't exist: " + field, e);
			return 0.0d;
		}
	}
	
	protected List<Object> startNewFeature(Feature f) {
        Object[] attributes = f.getAttributes(null);
        List<Object> temp = new LinkedList<Object>();
        for(Object fa : attributes)
        	temp.add(fa);
        // The ID goes last to fill the featureId attribute that getNewAttributeTypes appends after
        // the source attributes.
        temp.add(f.getID());
        return temp;
	}
	
	protected DefaultFeatureType createSchema(List<AttributeType> attributes, String typeName) throws SchemaException {
        return (DefaultFeatureType)FeatureTypeBuilder.newFeatureType(attributes.toArray(new AttributeType[attributes.size()]), typeName);	
	}
	
	/**
	 * The list must have the same count and order as the type's attributes for create to build the
	 * feature.
	 */
	protected void addNewFeature(DefaultFeatureType type, FeatureCollection newCollection, List<Object> list) throws IllegalAttributeException {
        newCollection.add(type.create(list.toArray()));
	}
	
	/**
	 * The geometry type and metadata are copied from featureDataset1, the type id is looked up
	 * from typeName, and the style is built last, once the source and type are set.
	 */
	protected FeatureDataset initResult(FeatureCollection newCollection, String typeName, FeatureDataset featureDataset1) throws IOException {
		FeatureSource featureSource = new CollectionDataStore(newCollection).getFeatureSource(typeName);
        FeatureDataset result = new FeatureDataset();
        result.setFeatureSource(featureSource);
        result.setFeatureGeometryType(featureDataset1.getFeatureGeometryType());
        result.setFriendlyName(resultName != null ? resultName : typeName);
        result.setTypeId(SchemaProvider.getFullIdByType(typeName));
        result.applyMetadata(featureDataset1.getMetadata());
        result.setStyle(StyleProvider.createStyle(result));
        return result;
	}

	public String getResultName() {
		return resultName;
	}
	
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
	
	/**
	 * The key is the type name mapped back from the result's type id, so two results of the same
	 * type overwrite each other in the map.
	 */
	public void addResult(FeatureDataset result) {
        addResult(SchemaProvider.getTypeByFullId(result.getTypeId()), result);
	}
	
	public void addResult(String k, FeatureDataset result) {
		resultMap.put(k, result);
	}
	
	public Map<String, Dataset> getResults() {
		return resultMap;
	}
	
}
