/* Stand-in for GeoAPI 2.1's org.opengis.filter.FilterVisitor, written from this program's callers. */
package org.opengis.filter;

/**
 * Visits a filter; each filter hands itself to visit from accept.
 */
public interface FilterVisitor {

	Object visit(Filter filter, Object extraData);
}
