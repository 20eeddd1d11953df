/* Stand-in for GeoTools 2.4's org.geotools.data.AbstractDataStore, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.geotools.feature.AttributeType;
import org.geotools.feature.DefaultFeature;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypes;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.feature.IllegalAttributeException;
import org.opengis.filter.Filter;

/**
 * Base of the data stores here. A store reads the features of a type that pass a filter and
 * appends features of a type's schema; sources, readers and writers are built on those two.
 */
public abstract class AbstractDataStore implements DataStore {

	/**
	 * The schema of the type, or null when the store has no such type.
	 */
	protected abstract FeatureType findSchema(String typeName) throws IOException;

	/**
	 * Fresh features of the type that pass the filter.
	 */
	protected abstract List readFeatures(String typeName, Filter filter) throws IOException;

	/**
	 * Stores the features, which are of the type's schema, after those already held.
	 */
	protected abstract void appendFeatures(String typeName, List features) throws IOException;

	public FeatureType getSchema(String typeName) throws IOException {
		FeatureType schema = findSchema(typeName);
		if (schema == null) {
			throw new IOException("The store holds no type " + typeName);
		}
		return schema;
	}

	public FeatureSource getFeatureSource(String typeName) throws IOException {
		return new DataFeatureStore(this, getSchema(typeName).getTypeName());
	}

	public FeatureReader getFeatureReader(Query query, Transaction transaction) throws IOException {
		String typeName = getSchema(query.getTypeName()).getTypeName();
		final Iterator features = readFeatures(typeName, query.getFilter()).iterator();
		return new FeatureReader() {
			public boolean hasNext() {
				return features.hasNext();
			}

			public Feature next() throws NoSuchElementException {
				return (Feature) features.next();
			}

			public void close() {
			}
		};
	}

	/**
	 * The written features are stored when the writer closes, or when the transaction commits.
	 */
	public FeatureWriter getFeatureWriterAppend(String typeName, final Transaction transaction) throws IOException {
		final FeatureType schema = getSchema(typeName);
		return new FeatureWriter() {
			private final List written = new ArrayList();

			private Feature current;

			public Feature next() throws IOException {
				try {
					current = schema.create(null);
				} catch (IllegalAttributeException e) {
					throw new DataSourceException("Could not create a feature of " + schema.getTypeName(), e);
				}
				return current;
			}

			public void write() throws IOException {
				if (current == null) {
					throw new IOException("next was not called before write");
				}
				written.add(current);
				current = null;
			}

			public void close() throws IOException {
				if (!written.isEmpty()) {
					store(schema.getTypeName(), new ArrayList(written), transaction);
					written.clear();
				}
			}
		};
	}

	/**
	 * Appends now under AUTO_COMMIT, otherwise when the transaction commits.
	 */
	void store(final String typeName, final List features, Transaction transaction) throws IOException {
		if (transaction instanceof DefaultTransaction) {
			((DefaultTransaction) transaction).add(new DefaultTransaction.PendingWrite() {
				public void write() throws IOException {
					appendFeatures(typeName, features);
				}
			});
		} else {
			appendFeatures(typeName, features);
		}
	}

	/**
	 * The feature as one of the schema: each attribute takes the value of the attribute of the
	 * same name, the geometry falls back to the default geometry, and the rest go by position.
	 * Text longer than an attribute's field length is cut to it.
	 */
	protected static Feature conform(FeatureType schema, Feature feature) throws IllegalAttributeException {
		FeatureType type = feature.getFeatureType();
		if (type == schema) {
			return feature;
		}
		AttributeType[] types = schema.getAttributeTypes();
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			int source = type.find(types[i].getName());
			if (source >= 0) {
				values[i] = feature.getAttribute(source);
			} else if (types[i] instanceof GeometryAttributeType && types[i] == schema.getDefaultGeometry()) {
				values[i] = feature.getDefaultGeometry();
			} else if (i < feature.getNumberOfAttributes()) {
				values[i] = feature.getAttribute(i);
			}
			int length = FeatureTypes.getFieldLength(types[i]);
			if (length >= 0 && values[i] instanceof String && ((String) values[i]).length() > length) {
				values[i] = ((String) values[i]).substring(0, length);
			}
		}
		return new DefaultFeature(schema, values, feature.getID());
	}

	public void dispose() {
	}
}
