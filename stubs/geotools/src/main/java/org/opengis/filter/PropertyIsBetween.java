/* Stand-in for GeoAPI 2.1's org.opengis.filter.PropertyIsBetween, written from this program's callers. */
package org.opengis.filter;

import org.opengis.filter.expression.Expression;

/**
 * Passes when lower &lt;= value &lt;= upper.
 */
public interface PropertyIsBetween extends Filter {

	Expression getExpression();

	Expression getLowerBoundary();

	Expression getUpperBoundary();
}
