/* Stand-in for GeoAPI 2.1's org.opengis.filter.Filter, written from this program's callers. */
package org.opengis.filter;

/**
 * A test on an object (here: a feature). INCLUDE passes everything, EXCLUDE nothing.
 */
public interface Filter {

	Filter INCLUDE = new IncludeFilter();

	Filter EXCLUDE = new ExcludeFilter();

	boolean evaluate(Object object);

	Object accept(FilterVisitor visitor, Object extraData);
}
