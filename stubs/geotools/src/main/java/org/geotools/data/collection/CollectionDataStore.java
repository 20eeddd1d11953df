/* Stand-in for GeoTools 2.4's org.geotools.data.collection.CollectionDataStore, written from this program's callers. */
package org.geotools.data.collection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.geotools.data.AbstractDataStore;
import org.geotools.data.FeatureSource;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.opengis.filter.Filter;

/**
 * A data store over an in-memory feature collection. Reads give the collection's own feature
 * objects; added features go into the collection. Its type is the collection's schema.
 */
public class CollectionDataStore extends AbstractDataStore {

	private final FeatureCollection collection;

	public CollectionDataStore(FeatureCollection collection) {
		this.collection = collection;
	}

	public String[] getTypeNames() {
		FeatureType schema = collection.getSchema();
		return schema == null ? new String[0] : new String[] { schema.getTypeName() };
	}

	/**
	 * The collection's schema, whatever the name asked for: the store holds one type.
	 */
	protected FeatureType findSchema(String typeName) {
		return collection.getSchema();
	}

	/**
	 * The source of the collection's type.
	 */
	public FeatureSource getFeatureSource() {
		try {
			return getFeatureSource((String) null);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void createSchema(FeatureType featureType) throws IOException {
		throw new IOException("A collection store takes its schema from its collection");
	}

	protected List readFeatures(String typeName, Filter filter) {
		List result = new ArrayList();
		synchronized (collection) {
			for (Iterator i = collection.iterator(); i.hasNext();) {
				Feature feature = (Feature) i.next();
				if (filter.evaluate(feature)) {
					result.add(feature);
				}
			}
		}
		return result;
	}

	protected void appendFeatures(String typeName, List features) {
		synchronized (collection) {
			collection.addAll(features);
		}
	}
}
