package ncsa.gis.test;

import static org.junit.Assert.assertNotNull;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;

import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;

/**
 * Feature datasets the tests make in memory, and what they read from results (published in the
 * ncsa.gis test-jar).
 */
public class FeatureDatasets
{
	/**
	 * The rows as features of a type of the given attribute names and classes.
	 */
	public static FeatureCollection collection(String typeName, String[] names, Class<?>[] classes, List<Object[]> rows)
		throws Exception
	{
		AttributeType[] types = new AttributeType[names.length];
		for (int i = 0; i < names.length; i++) {
			types[i] = AttributeTypeFactory.newAttributeType(names[i], classes[i]);
		}
		FeatureType type = FeatureTypeBuilder.newFeatureType(types, typeName);
		FeatureCollection features = FeatureCollections.newCollection();
		for (Object[] row : rows) {
			features.add(type.create(row));
		}
		return features;
	}

	/**
	 * The features as a dataset of the type, named after their feature type.
	 */
	public static FeatureDataset dataset(FeatureCollection features, String typeId, String geometryType)
		throws Exception
	{
		String typeName = features.getSchema().getTypeName();
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource(typeName));
		dataset.setTypeId(typeId);
		dataset.setFeatureGeometryType(geometryType);
		dataset.setFriendlyName(typeName);
		return dataset;
	}

	/**
	 * The rows as a dataset of points of the type, named after the feature type.
	 */
	public static FeatureDataset features(String typeName, String[] names, Class<?>[] classes, List<Object[]> rows,
		String typeId) throws Exception
	{
		return dataset(collection(typeName, names, classes, rows), typeId, "Point");
	}

	/**
	 * @return the features of the dataset in their order
	 */
	public static List<Feature> features(Dataset dataset) throws Exception
	{
		List<Feature> features = new LinkedList<Feature>();
		for (Object o : ((FeatureDataset) dataset).getFeatures()) {
			features.add((Feature) o);
		}
		return features;
	}

	/**
	 * The number the feature has for the attribute, which it must have.
	 */
	public static double number(Feature feature, String attribute)
	{
		Object value = feature.getAttribute(attribute);
		assertNotNull(attribute, value);
		return ((Number) value).doubleValue();
	}
}
