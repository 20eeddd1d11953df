/* Stand-in for GeoTools 2.4's org.geotools.data.DataStore, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureType;

/**
 * A source of features of one or more named types.
 */
public interface DataStore {

	String[] getTypeNames() throws IOException;

	FeatureType getSchema(String typeName) throws IOException;

	void createSchema(FeatureType featureType) throws IOException;

	FeatureSource getFeatureSource(String typeName) throws IOException;

	FeatureReader getFeatureReader(Query query, Transaction transaction) throws IOException;

	FeatureWriter getFeatureWriterAppend(String typeName, Transaction transaction) throws IOException;

	void dispose();
}
