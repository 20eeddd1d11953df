/* Stand-in for GeoAPI 2.1's org.opengis.filter.spatial.BinarySpatialOperator, written from this program's callers. */
package org.opengis.filter.spatial;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

/**
 * Tests a spatial relation between two geometry expressions.
 */
public interface BinarySpatialOperator extends Filter {

	Expression getExpression1();

	Expression getExpression2();
}
