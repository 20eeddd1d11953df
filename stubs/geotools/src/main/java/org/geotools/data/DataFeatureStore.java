/* Stand-in for GeoTools 2.4's org.geotools.data.AbstractFeatureStore, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.feature.IllegalAttributeException;
import org.opengis.filter.Filter;

import com.vividsolutions.jts.geom.Envelope;

/**
 * The feature source and store of an AbstractDataStore's type. Reads give new collections of
 * the features that pass; adds go to the store under the store's transaction.
 */
class DataFeatureStore implements FeatureStore {

	private final AbstractDataStore store;

	private final String typeName;

	private Transaction transaction = Transaction.AUTO_COMMIT;

	private final List listeners = new ArrayList();

	DataFeatureStore(AbstractDataStore store, String typeName) {
		this.store = store;
		this.typeName = typeName;
	}

	public DataStore getDataStore() {
		return store;
	}

	public FeatureType getSchema() {
		try {
			return store.getSchema(typeName);
		} catch (IOException e) {
			throw new IllegalStateException("Could not read the schema: " + e.getMessage(), e);
		}
	}

	public FeatureCollection getFeatures() throws IOException {
		return getFeatures(Filter.INCLUDE);
	}

	public FeatureCollection getFeatures(Query query) throws IOException {
		return getFeatures(query.getFilter());
	}

	public FeatureCollection getFeatures(Filter filter) throws IOException {
		DefaultFeatureCollection collection = new DefaultFeatureCollection(typeName, store.getSchema(typeName));
		collection.addAll(store.readFeatures(typeName, filter == null ? Filter.INCLUDE : filter));
		return collection;
	}

	public Envelope getBounds() throws IOException {
		return getBounds(Filter.INCLUDE);
	}

	public Envelope getBounds(Query query) throws IOException {
		return getBounds(query.getFilter());
	}

	private Envelope getBounds(Filter filter) throws IOException {
		Envelope bounds = new Envelope();
		for (Iterator i = store.readFeatures(typeName, filter).iterator(); i.hasNext();) {
			bounds.expandToInclude(((Feature) i.next()).getBounds());
		}
		return bounds;
	}

	public int getCount(Query query) throws IOException {
		return store.readFeatures(typeName, query.getFilter()).size();
	}

	/**
	 * Listeners are only kept in a list, and nothing in this stub calls them, unlike GeoTools,
	 * whose feature stores send listeners events when features are added.
	 */
	public void addFeatureListener(FeatureListener listener) {
		listeners.add(listener);
	}

	public void removeFeatureListener(FeatureListener listener) {
		listeners.remove(listener);
	}

	public Set addFeatures(FeatureCollection collection) throws IOException {
		FeatureType schema = store.getSchema(typeName);
		List features = new ArrayList();
		Set ids = new LinkedHashSet();
		for (Iterator i = collection.iterator(); i.hasNext();) {
			Feature feature = (Feature) i.next();
			try {
				features.add(AbstractDataStore.conform(schema, feature));
			} catch (IllegalAttributeException e) {
				throw new DataSourceException("Could not add feature " + feature.getID() + " to " + schema.getTypeName(), e);
			}
			ids.add(feature.getID());
		}
		store.store(typeName, features, transaction);
		return ids;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction == null ? Transaction.AUTO_COMMIT : transaction;
	}
}
