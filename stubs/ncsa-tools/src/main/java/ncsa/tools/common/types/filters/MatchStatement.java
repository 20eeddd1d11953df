/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.types.filters), which no
 * registry serves. Written from its callers in this project.
 */
package ncsa.tools.common.types.filters;

import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.common.exceptions.ReflectionException;
import ncsa.tools.common.util.FilterUtils;

/**
 * One comparison of a named property with a fixed value: "field OPERATOR value".
 * <p>
 * The operators are EQUALS, NEQUALS, LT, LE, GT and GE; they are also accepted as "==" or "equals",
 * "!=" or "nequals", "&lt;", "&lt;=", "&gt;" and "&gt;=", in any case. Two numbers compare by value
 * whatever their classes; otherwise the property's value must be of the statement value's class,
 * or be converted to it when conversion is asked for.
 * <p>
 * Its expression string is "Type field OPERATOR value", for example "Double speed GE 500", where
 * Type is the value's class (without "java.lang."); FilterUtils.buildFilter reads it back.
 */
public class MatchStatement {

	public static final String EQUALS = "EQUALS";
	public static final String NEQUALS = "NEQUALS";
	public static final String LT = "LT";
	public static final String LE = "LE";
	public static final String GT = "GT";
	public static final String GE = "GE";

	private static final String NULL_TYPE = "null";

	private String field;
	private Object value;
	private String operator;

	/**
	 * @throws IllegalArgumentException when the operator is none of the known ones.
	 */
	public MatchStatement(String field, Object value, String operator) {
		this.field = field;
		this.value = value;
		this.operator = normalize(operator);
	}

	private static String normalize(String operator) {
		if (operator != null) {
			String op = operator.trim();
			if (op.equals("==") || op.equals("=") || op.equalsIgnoreCase(EQUALS))
				return EQUALS;
			if (op.equals("!=") || op.equals("<>") || op.equalsIgnoreCase(NEQUALS))
				return NEQUALS;
			if (op.equals("<") || op.equalsIgnoreCase(LT))
				return LT;
			if (op.equals("<=") || op.equalsIgnoreCase(LE))
				return LE;
			if (op.equals(">") || op.equalsIgnoreCase(GT))
				return GT;
			if (op.equals(">=") || op.equalsIgnoreCase(GE))
				return GE;
		}
		throw new IllegalArgumentException("Unknown comparison operator: " + operator);
	}

	/**
	 * @param actual the property's value; null when the property is missing.
	 * @param convertTypes whether a value of another class is converted to the statement value's
	 *            class before comparing.
	 * @return whether the value satisfies the statement. A missing value satisfies only NEQUALS.
	 * @throws FailedComparisonException when the two values can not be compared.
	 */
	public boolean matches(Object actual, boolean convertTypes) throws FailedComparisonException {
		boolean equality = operator == EQUALS || operator == NEQUALS;
		if (actual == null || value == null) {
			if (value == null && !equality)
				throw new FailedComparisonException("Can not order against a null value in " + toExpressionString());
			boolean same = actual == value;
			return operator == NEQUALS ? !same : (operator == EQUALS && same);
		}
		Object a = actual;
		if (!sameKind(a, value)) {
			if (!convertTypes)
				throw new FailedComparisonException("Can not compare " + a.getClass().getName() + " '" + a + "' in "
						+ toExpressionString());
			a = convert(a);
		}
		int c;
		if (a instanceof Number && value instanceof Number) {
			c = Double.compare(((Number) a).doubleValue(), ((Number) value).doubleValue());
		} else if (a instanceof Comparable) {
			try {
				c = ((Comparable) a).compareTo(value);
			} catch (ClassCastException e) {
				throw new FailedComparisonException("Can not compare '" + a + "' in " + toExpressionString(), e);
			}
		} else if (equality) {
			c = a.equals(value) ? 0 : 1;
		} else {
			throw new FailedComparisonException("Can not order '" + a + "' in " + toExpressionString());
		}
		if (operator == EQUALS)
			return c == 0;
		if (operator == NEQUALS)
			return c != 0;
		if (operator == LT)
			return c < 0;
		if (operator == LE)
			return c <= 0;
		if (operator == GT)
			return c > 0;
		return c >= 0;
	}

	private static boolean sameKind(Object a, Object b) {
		return (a instanceof Number && b instanceof Number) || b.getClass().isInstance(a) || a.getClass().isInstance(b);
	}

	private Object convert(Object actual) throws FailedComparisonException {
		String text = actual.toString().trim();
		try {
			if (value instanceof Number)
				return Double.valueOf(text);
			if (value instanceof String)
				return actual.toString();
			return FilterUtils.replaceType(value.getClass(), text);
		} catch (NumberFormatException e) {
			throw new FailedComparisonException("'" + actual + "' is not a number in " + toExpressionString(), e);
		} catch (ReflectionException e) {
			throw new FailedComparisonException("Can not convert '" + actual + "' in " + toExpressionString(), e);
		}
	}

	/**
	 * @return "Type field OPERATOR value"
	 */
	public String toExpressionString() {
		return typeName() + " " + field + " " + operator + " " + (value == null ? "" : value.toString());
	}

	private String typeName() {
		if (value == null)
			return NULL_TYPE;
		String name = value.getClass().getName();
		return name.startsWith("java.lang.") ? name.substring("java.lang.".length()) : name;
	}

	/**
	 * Reads a statement written by toExpressionString.
	 * 
	 * @throws IllegalArgumentException when the text is not such a statement.
	 * @throws ReflectionException when the value can not be made of its type.
	 */
	public static MatchStatement fromExpressionString(String expression) throws ReflectionException {
		String[] parts = expression.trim().split(" +", 4);
		if (parts.length < 3)
			throw new IllegalArgumentException("Not a match statement: " + expression);
		String text = parts.length == 4 ? parts[3] : "";
		Object value = null;
		if (!NULL_TYPE.equals(parts[0])) {
			String className = parts[0].indexOf('.') < 0 ? "java.lang." + parts[0] : parts[0];
			Class type;
			try {
				type = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new ReflectionException("Unknown value type " + parts[0] + " in " + expression, e);
			}
			value = FilterUtils.replaceType(type, text);
		}
		return new MatchStatement(parts[1], value, parts[2]);
	}

	public String getField() {
		return field;
	}

	public Object getValue() {
		return value;
	}

	public String getOperator() {
		return operator;
	}

	public String toString() {
		return toExpressionString();
	}
}
