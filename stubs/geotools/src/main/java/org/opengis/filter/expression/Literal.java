/* Stand-in for GeoAPI 2.1's org.opengis.filter.expression.Literal, written from this program's callers. */
package org.opengis.filter.expression;

/**
 * A constant value.
 */
public interface Literal extends Expression {

	Object getValue();
}
