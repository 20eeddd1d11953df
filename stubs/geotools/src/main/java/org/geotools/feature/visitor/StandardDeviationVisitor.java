/* Stand-in for GeoTools 2.4's org.geotools.feature.visitor.StandardDeviationVisitor, written from this program's callers. */
package org.geotools.feature.visitor;

import org.opengis.filter.expression.Expression;

/**
 * The population standard deviation of a numeric attribute around a mean given beforehand; null
 * when no feature had a number.
 */
public class StandardDeviationVisitor extends Calc {

	private final double mean;

	private double squares;

	private int count;

	public StandardDeviationVisitor(Expression expression, double mean) {
		super(expression);
		this.mean = mean;
	}

	void add(Object value) {
		double d = number(value);
		if (!Double.isNaN(d)) {
			squares += (d - mean) * (d - mean);
			count++;
		}
	}

	public CalcResult getResult() {
		if (count == 0) {
			return null;
		}
		return new Result(Double.valueOf(Math.sqrt(squares / count)));
	}
}
