/* Stand-in for GeoAPI 2.1's org.opengis.filter.ExcludeFilter, written from this program's callers. */
package org.opengis.filter;

/**
 * The filter that passes no object.
 */
public final class ExcludeFilter implements Filter {

	ExcludeFilter() {
	}

	public boolean evaluate(Object object) {
		return false;
	}

	public Object accept(FilterVisitor visitor, Object extraData) {
		return visitor.visit(this, extraData);
	}

	public String toString() {
		return "Filter.EXCLUDE";
	}
}
