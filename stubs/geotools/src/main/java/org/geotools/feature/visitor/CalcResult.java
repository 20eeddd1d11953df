/* Stand-in for GeoTools 2.4's org.geotools.feature.visitor.CalcResult, written from this program's callers. */
package org.geotools.feature.visitor;

import java.util.List;

/**
 * The result of a calculation over a collection.
 */
public interface CalcResult {

	/**
	 * The value, or null when the collection held no value to calculate with.
	 */
	Object getValue();

	/**
	 * The value as a number; NaN when it is none.
	 */
	double toDouble();

	/**
	 * The value as a list; a single value gives a list of one.
	 */
	List toList();
}
