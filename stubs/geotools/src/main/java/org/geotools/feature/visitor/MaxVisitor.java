/* Stand-in for GeoTools 2.4's org.geotools.feature.visitor.MaxVisitor, written from this program's callers. */
package org.geotools.feature.visitor;

import org.opengis.filter.expression.Expression;

/**
 * Finds the largest value of an attribute over the visited features. The result holds that value
 * as it was read, or null when no feature had one.
 */
public class MaxVisitor extends Calc {

	private Object result;

	public MaxVisitor(String attributeName) {
		super(attributeName);
	}

	public MaxVisitor(Expression expression) {
		super(expression);
	}

	void add(Object value) {
		if (result == null || compare(value, result) > 0) {
			result = value;
		}
	}

	public CalcResult getResult() {
		return new Result(result);
	}
}
