/* Stand-in for GeoTools 2.4's org.geotools.filter.Filter, written from this program's callers. */
package org.geotools.filter;

import org.geotools.feature.Feature;

/**
 * The older filter interface: a GeoAPI filter that also tells its kind and tests features.
 */
public interface Filter extends org.opengis.filter.Filter, FilterType {

	/**
	 * One of the FilterType constants.
	 */
	short getFilterType();

	/**
	 * The same as evaluate on the feature.
	 */
	boolean contains(Feature feature);
}
