/* Stand-in for GeoTools 2.4's org.geotools.data.FeatureReader, written from this program's callers. */
package org.geotools.data;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.geotools.feature.Feature;
import org.geotools.feature.IllegalAttributeException;

/**
 * Reads features one by one from a data store.
 */
public interface FeatureReader {

	boolean hasNext() throws IOException;

	Feature next() throws IOException, IllegalAttributeException, NoSuchElementException;

	void close() throws IOException;
}
