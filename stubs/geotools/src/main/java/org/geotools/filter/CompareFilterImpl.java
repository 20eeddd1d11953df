/* Stand-in for GeoTools 2.4's org.geotools.filter.CompareFilterImpl, written from this program's callers. */
package org.geotools.filter;

import org.opengis.filter.BinaryComparisonOperator;
import org.opengis.filter.PropertyIsEqualTo;
import org.opengis.filter.PropertyIsGreaterThan;
import org.opengis.filter.PropertyIsGreaterThanOrEqualTo;
import org.opengis.filter.PropertyIsLessThan;
import org.opengis.filter.PropertyIsLessThanOrEqualTo;
import org.opengis.filter.expression.Expression;

/**
 * Compares the values of a left and a right expression. A comparison with a null value fails
 * (apart from equality, where two nulls are equal). The text form is "[ left op right ]".
 */
public abstract class CompareFilterImpl extends AbstractFilterImpl implements CompareFilter, BinaryComparisonOperator {

	protected Expression left;

	protected Expression right;

	protected boolean matchCase = true;

	protected CompareFilterImpl(short filterType) {
		super(filterType);
	}

	/**
	 * A new comparison of the given COMPARE_ kind.
	 */
	static CompareFilterImpl create(short filterType) throws IllegalFilterException {
		switch (filterType) {
			case COMPARE_EQUALS:
				return new EqualTo();
			case COMPARE_NOT_EQUALS:
				return new NotEqualTo();
			case COMPARE_LESS_THAN:
				return new LessThan();
			case COMPARE_LESS_THAN_EQUAL:
				return new LessThanOrEqualTo();
			case COMPARE_GREATER_THAN:
				return new GreaterThan();
			case COMPARE_GREATER_THAN_EQUAL:
				return new GreaterThanOrEqualTo();
			default:
				throw new IllegalFilterException("Not a comparison filter type: " + filterType);
		}
	}

	static CompareFilterImpl create(short filterType, Expression left, Expression right, boolean matchCase) {
		try {
			CompareFilterImpl filter = create(filterType);
			filter.left = left;
			filter.right = right;
			filter.matchCase = matchCase;
			return filter;
		} catch (IllegalFilterException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public void addLeftValue(Expression left) {
		this.left = left;
	}

	public void addRightValue(Expression right) {
		this.right = right;
	}

	public Expression getLeftValue() {
		return left;
	}

	public Expression getRightValue() {
		return right;
	}

	public Expression getExpression1() {
		return left;
	}

	public Expression getExpression2() {
		return right;
	}

	public boolean isMatchingCase() {
		return matchCase;
	}

	public boolean evaluate(Object object) {
		if (left == null || right == null) {
			return false;
		}
		Object a = left.evaluate(object);
		Object b = right.evaluate(object);
		if (filterType == COMPARE_EQUALS) {
			return Values.equal(a, b, matchCase);
		}
		if (filterType == COMPARE_NOT_EQUALS) {
			return !Values.equal(a, b, matchCase);
		}
		Integer c = Values.compare(a, b);
		if (c == null) {
			return false;
		}
		int r = c.intValue();
		switch (filterType) {
			case COMPARE_LESS_THAN:
				return r < 0;
			case COMPARE_LESS_THAN_EQUAL:
				return r <= 0;
			case COMPARE_GREATER_THAN:
				return r > 0;
			default:
				return r >= 0;
		}
	}

	/**
	 * The operator as the filter text writes it.
	 */
	protected abstract String operator();

	public boolean equals(Object other) {
		if (other == null || other.getClass() != getClass()) {
			return false;
		}
		CompareFilterImpl f = (CompareFilterImpl) other;
		return same(left, f.left) && same(right, f.right) && matchCase == f.matchCase;
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		return filterType * 31 + (left == null ? 0 : left.hashCode()) * 17 + (right == null ? 0 : right.hashCode());
	}

	public String toString() {
		return "[ " + left + " " + operator() + " " + right + " ]";
	}

	static class EqualTo extends CompareFilterImpl implements PropertyIsEqualTo {
		EqualTo() {
			super(COMPARE_EQUALS);
		}

		protected String operator() {
			return "=";
		}
	}

	static class NotEqualTo extends CompareFilterImpl {
		NotEqualTo() {
			super(COMPARE_NOT_EQUALS);
		}

		protected String operator() {
			return "!=";
		}
	}

	static class LessThan extends CompareFilterImpl implements PropertyIsLessThan {
		LessThan() {
			super(COMPARE_LESS_THAN);
		}

		protected String operator() {
			return "<";
		}
	}

	static class LessThanOrEqualTo extends CompareFilterImpl implements PropertyIsLessThanOrEqualTo {
		LessThanOrEqualTo() {
			super(COMPARE_LESS_THAN_EQUAL);
		}

		protected String operator() {
			return "<=";
		}
	}

	static class GreaterThan extends CompareFilterImpl implements PropertyIsGreaterThan {
		GreaterThan() {
			super(COMPARE_GREATER_THAN);
		}

		protected String operator() {
			return ">";
		}
	}

	static class GreaterThanOrEqualTo extends CompareFilterImpl implements PropertyIsGreaterThanOrEqualTo {
		GreaterThanOrEqualTo() {
			super(COMPARE_GREATER_THAN_EQUAL);
		}

		protected String operator() {
			return ">=";
		}
	}
}
