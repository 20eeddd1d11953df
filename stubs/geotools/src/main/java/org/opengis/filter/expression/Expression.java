/* Stand-in for GeoAPI 2.1's org.opengis.filter.expression.Expression, written from this program's callers. */
package org.opengis.filter.expression;

/**
 * Computes a value from an object (here: a feature).
 */
public interface Expression {

	Object evaluate(Object object);

	/**
	 * The value converted to the given class, or null when it cannot be converted.
	 */
	Object evaluate(Object object, Class context);
}
