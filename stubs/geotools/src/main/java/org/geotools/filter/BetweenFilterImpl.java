/* Stand-in for GeoTools 2.4's org.geotools.filter.BetweenFilterImpl, written from this program's callers. */
package org.geotools.filter;

import org.opengis.filter.PropertyIsBetween;
import org.opengis.filter.expression.Expression;

/**
 * Passes when lower &lt;= value &lt;= upper.
 */
public class BetweenFilterImpl extends AbstractFilterImpl implements PropertyIsBetween {

	private final Expression expression;

	private final Expression lower;

	private final Expression upper;

	public BetweenFilterImpl(Expression expression, Expression lower, Expression upper) {
		super(BETWEEN);
		this.expression = expression;
		this.lower = lower;
		this.upper = upper;
	}

	public Expression getExpression() {
		return expression;
	}

	public Expression getLowerBoundary() {
		return lower;
	}

	public Expression getUpperBoundary() {
		return upper;
	}

	public boolean evaluate(Object object) {
		Object value = expression.evaluate(object);
		Integer low = Values.compare(lower.evaluate(object), value);
		Integer high = Values.compare(value, upper.evaluate(object));
		return low != null && high != null && low.intValue() <= 0 && high.intValue() <= 0;
	}

	public boolean equals(Object other) {
		return other instanceof BetweenFilterImpl && other.toString().equals(toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return "[ " + lower + " <= " + expression + " <= " + upper + " ]";
	}
}
