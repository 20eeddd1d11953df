/* Stand-in for GeoTools 2.4's org.geotools.feature.visitor.MinVisitor, written from this program's callers. */
package org.geotools.feature.visitor;

import org.opengis.filter.expression.Expression;

/**
 * Finds the smallest value of an attribute over the visited features. The result holds that value
 * as it was read, or null when no feature had one.
 */
public class MinVisitor extends Calc {

	private Object result;

	public MinVisitor(String attributeName) {
		super(attributeName);
	}

	public MinVisitor(Expression expression) {
		super(expression);
	}

	void add(Object value) {
		if (result == null || compare(value, result) < 0) {
			result = value;
		}
	}

	public CalcResult getResult() {
		return new Result(result);
	}
}
