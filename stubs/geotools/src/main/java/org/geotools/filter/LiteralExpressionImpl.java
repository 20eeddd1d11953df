/* Stand-in for GeoTools 2.4's org.geotools.filter.LiteralExpressionImpl, written from this program's callers. */
package org.geotools.filter;

/**
 * A constant value; its text form is the value's.
 */
public class LiteralExpressionImpl implements LiteralExpression {

	private Object value;

	public LiteralExpressionImpl(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public Object getLiteral() {
		return value;
	}

	public void setLiteral(Object literal) {
		this.value = literal;
	}

	public Object evaluate(Object object) {
		return value;
	}

	public Object evaluate(Object object, Class context) {
		return Values.convert(value, context);
	}

	public boolean equals(Object other) {
		if (!(other instanceof LiteralExpressionImpl)) {
			return false;
		}
		Object o = ((LiteralExpressionImpl) other).value;
		return value == null ? o == null : value.equals(o);
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	public String toString() {
		return String.valueOf(value);
	}
}
