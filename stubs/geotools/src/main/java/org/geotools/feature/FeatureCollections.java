/* Stand-in for GeoTools 2.4's org.geotools.feature.FeatureCollections, written from this program's callers. */
package org.geotools.feature;

/**
 * Makes empty in-memory feature collections.
 */
public class FeatureCollections {

	private FeatureCollections() {
	}

	public static FeatureCollection newCollection() {
		return new DefaultFeatureCollection(null, null);
	}
}
