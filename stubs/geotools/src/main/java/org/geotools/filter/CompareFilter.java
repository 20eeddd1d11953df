/* Stand-in for GeoTools 2.4's org.geotools.filter.CompareFilter, written from this program's callers. */
package org.geotools.filter;

import org.opengis.filter.expression.Expression;

/**
 * Compares a left and a right value; its kind is one of the COMPARE_ constants.
 */
public interface CompareFilter extends Filter {

	void addLeftValue(Expression left) throws IllegalFilterException;

	void addRightValue(Expression right) throws IllegalFilterException;

	Expression getLeftValue();

	Expression getRightValue();
}
