/* Stand-in for GeoTools 2.4's org.geotools.feature.visitor.UniqueVisitor, written from this program's callers. */
package org.geotools.feature.visitor;

import java.util.LinkedHashSet;
import java.util.Set;

import org.opengis.filter.expression.Expression;

/**
 * Collects each distinct value of an attribute once, in the order first met.
 */
public class UniqueVisitor extends Calc {

	private final Set values = new LinkedHashSet();

	public UniqueVisitor(Expression expression) {
		super(expression);
	}

	void add(Object value) {
		values.add(value);
	}

	public CalcResult getResult() {
		return new Result(values);
	}
}
