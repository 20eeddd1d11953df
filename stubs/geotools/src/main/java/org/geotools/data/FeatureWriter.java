/* Stand-in for GeoTools 2.4's org.geotools.data.FeatureWriter, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.Feature;

/**
 * Writes features to a data store: next gives a feature to fill in, write stores it.
 */
public interface FeatureWriter {

	Feature next() throws IOException;

	void write() throws IOException;

	void close() throws IOException;
}
