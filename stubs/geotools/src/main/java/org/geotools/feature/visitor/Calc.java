/* Helper of the stand-in for GeoTools 2.4's feature visitors: reading the visited values, written from this program's callers. */
package org.geotools.feature.visitor;

import org.geotools.feature.Feature;
import org.geotools.filter.AttributeExpressionImpl;
import org.opengis.filter.expression.Expression;

/**
 * Base of the visitors: evaluates an expression, or reads a named attribute, on each feature.
 * Features where it gives null are skipped.
 */
abstract class Calc implements FeatureVisitor {

	private final Expression expression;

	Calc(Expression expression) {
		this.expression = expression;
	}

	Calc(String attributeName) {
		this(new AttributeExpressionImpl(attributeName));
	}

	public void visit(Feature feature) {
		Object value = expression.evaluate(feature);
		if (value != null) {
			add(value);
		}
	}

	abstract void add(Object value);

	public abstract CalcResult getResult();

	/**
	 * The value as a double, or NaN when it is not a number.
	 */
	static double number(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * Orders numbers by value and other values as Comparables, else by text.
	 */
	static int compare(Object a, Object b) {
		double x = number(a);
		double y = number(b);
		if (!Double.isNaN(x) && !Double.isNaN(y)) {
			return Double.compare(x, y);
		}
		if (a instanceof Comparable && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		return a.toString().compareTo(b.toString());
	}
}
