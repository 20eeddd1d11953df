/* Stand-in for GeoTools 2.4's org.geotools.filter.FilterFactoryFinder, written from this program's callers. */
package org.geotools.filter;

/**
 * Hands out the filter factory.
 */
public class FilterFactoryFinder {

	private FilterFactoryFinder() {
	}

	public static FilterFactory createFilterFactory() {
		return new FilterFactoryImpl();
	}
}
