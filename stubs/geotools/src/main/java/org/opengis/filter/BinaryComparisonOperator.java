/* Stand-in for GeoAPI 2.1's org.opengis.filter.BinaryComparisonOperator, written from this program's callers. */
package org.opengis.filter;

import org.opengis.filter.expression.Expression;

/**
 * Compares the values of two expressions.
 */
public interface BinaryComparisonOperator extends Filter {

	Expression getExpression1();

	Expression getExpression2();

	boolean isMatchingCase();
}
