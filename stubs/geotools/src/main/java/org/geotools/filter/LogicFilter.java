/* Stand-in for GeoTools 2.4's org.geotools.filter.LogicFilter, written from this program's callers. */
package org.geotools.filter;

import java.util.Iterator;

/**
 * Joins filters with AND, OR or NOT.
 */
public interface LogicFilter extends Filter {

	void addFilter(org.opengis.filter.Filter filter) throws IllegalFilterException;

	Iterator getFilterIterator();
}
