/* Stand-in for GeoAPI 2.1's org.opengis.filter.FilterFactory, written from this program's callers. */
package org.opengis.filter;

import java.util.List;

import org.opengis.filter.expression.Expression;
import org.opengis.filter.expression.Function;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;

/**
 * Makes filters and expressions.
 */
public interface FilterFactory {

	And and(Filter f, Filter g);

	And and(List filters);

	Or or(List filters);

	Not not(Filter f);

	PropertyIsEqualTo equals(Expression expr1, Expression expr2);

	PropertyIsEqualTo equal(Expression expr1, Expression expr2, boolean matchCase);

	PropertyIsGreaterThan greater(Expression expr1, Expression expr2);

	PropertyIsGreaterThanOrEqualTo greaterOrEqual(Expression expr1, Expression expr2);

	PropertyIsLessThan less(Expression expr1, Expression expr2);

	PropertyIsLessThanOrEqualTo lessOrEqual(Expression expr1, Expression expr2);

	PropertyIsBetween between(Expression expr, Expression lower, Expression upper);

	PropertyName property(String name);

	Literal literal(Object obj);

	/**
	 * The named function of the argument.
	 */
	Function function(String name, Expression arg);
}
