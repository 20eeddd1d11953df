/* Stand-in for GeoTools 2.4's org.geotools.feature.visitor.AverageVisitor, written from this program's callers. */
package org.geotools.feature.visitor;

import org.opengis.filter.expression.Expression;

/**
 * The mean of a numeric attribute over the visited features; null when no feature had a number.
 */
public class AverageVisitor extends Calc {

	private double sum;

	private int count;

	public AverageVisitor(Expression expression) {
		super(expression);
	}

	void add(Object value) {
		double d = number(value);
		if (!Double.isNaN(d)) {
			sum += d;
			count++;
		}
	}

	public CalcResult getResult() {
		if (count == 0) {
			return null;
		}
		return new Result(Double.valueOf(sum / count));
	}
}
