/* Stand-in for GeoTools 2.4's org.geotools.filter.LiteralExpression, written from this program's callers. */
package org.geotools.filter;

import org.opengis.filter.expression.Literal;

/**
 * A constant value that can be replaced.
 */
public interface LiteralExpression extends Literal {

	void setLiteral(Object literal) throws IllegalFilterException;

	Object getLiteral();
}
