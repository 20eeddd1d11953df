/* Stand-in for GeoTools 2.4's org.geotools.data.FeatureSource, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.opengis.filter.Filter;

import com.vividsolutions.jts.geom.Envelope;

/**
 * Reads the features of one type of a data store.
 */
public interface FeatureSource {

	DataStore getDataStore();

	FeatureType getSchema();

	FeatureCollection getFeatures() throws IOException;

	FeatureCollection getFeatures(Filter filter) throws IOException;

	FeatureCollection getFeatures(Query query) throws IOException;

	/**
	 * The envelope of all features.
	 */
	Envelope getBounds() throws IOException;

	Envelope getBounds(Query query) throws IOException;

	int getCount(Query query) throws IOException;

	void addFeatureListener(FeatureListener listener);

	void removeFeatureListener(FeatureListener listener);
}
