/* Stand-in for GeoTools 2.4's org.geotools.feature.FeatureIterator, written from this program's callers. */
package org.geotools.feature;

import java.util.NoSuchElementException;

/**
 * Walks the features of a collection; close it when done.
 */
public interface FeatureIterator {

	boolean hasNext();

	Feature next() throws NoSuchElementException;

	void close();
}
