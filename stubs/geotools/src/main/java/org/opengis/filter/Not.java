/* Stand-in for GeoAPI 2.1's org.opengis.filter.Not, written from this program's callers. */
package org.opengis.filter;

/**
 * Passes when its filter fails.
 */
public interface Not extends Filter {

	Filter getFilter();
}
