/* Helper of the stand-in for GeoTools 2.4's attribute types: the length restriction, written from this program's callers. */
package org.geotools.feature;

import org.opengis.filter.Filter;
import org.opengis.filter.FilterVisitor;

/**
 * The restriction of an attribute given a field length: a text value passes when it is no longer
 * than the length. Other values always pass.
 */
public class LengthRestriction implements Filter {

	private final int length;

	public LengthRestriction(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	public boolean evaluate(Object object) {
		return !(object instanceof String) || ((String) object).length() <= length;
	}

	public Object accept(FilterVisitor visitor, Object extraData) {
		return visitor.visit(this, extraData);
	}

	public boolean equals(Object other) {
		return other instanceof LengthRestriction && ((LengthRestriction) other).length == length;
	}

	public int hashCode() {
		return length;
	}

	public String toString() {
		return "[ length <= " + length + " ]";
	}
}
