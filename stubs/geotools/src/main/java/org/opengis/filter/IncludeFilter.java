/* Stand-in for GeoAPI 2.1's org.opengis.filter.IncludeFilter, written from this program's callers. */
package org.opengis.filter;

/**
 * The filter that passes every object.
 */
public final class IncludeFilter implements Filter {

	IncludeFilter() {
	}

	public boolean evaluate(Object object) {
		return true;
	}

	public Object accept(FilterVisitor visitor, Object extraData) {
		return visitor.visit(this, extraData);
	}

	public String toString() {
		return "Filter.INCLUDE";
	}
}
