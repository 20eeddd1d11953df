/* Stand-in for GeoAPI 2.1's org.opengis.filter.expression.PropertyName, written from this program's callers. */
package org.opengis.filter.expression;

/**
 * The value of a named attribute of the evaluated feature.
 */
public interface PropertyName extends Expression {

	String getPropertyName();
}
