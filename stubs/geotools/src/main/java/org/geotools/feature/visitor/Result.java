/* Helper of the stand-in for GeoTools 2.4's feature visitors: the CalcResult they return, written from this program's callers. */
package org.geotools.feature.visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A calculated value; its text form is the value's.
 */
class Result implements CalcResult {

	private final Object value;

	Result(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public double toDouble() {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value != null) {
			try {
				return Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}
		return Double.NaN;
	}

	public List toList() {
		if (value == null) {
			return Collections.EMPTY_LIST;
		}
		if (value instanceof Collection) {
			return new ArrayList((Collection) value);
		}
		return Collections.singletonList(value);
	}

	public String toString() {
		return String.valueOf(value);
	}
}
