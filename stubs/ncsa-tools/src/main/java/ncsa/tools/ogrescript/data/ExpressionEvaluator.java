/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.data;

import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

/**
 * Evaluates the text of a $E{...} reference once its variables are in place, e.g. "3 &lt; 10".
 * It knows numbers (whole ones are Longs, others Doubles), quoted strings, true, false and null,
 * parentheses and, from the weakest binding on: || &amp;&amp;, == !=, &lt; &lt;= &gt; &gt;=, + -, * / %, and
 * the unary ! and -. A bare word stands for itself as a string. + joins strings when either side is
 * one.
 */
public class ExpressionEvaluator {

	private String text;

	private int pos;

	private ExpressionEvaluator(String text) {
		this.text = text;
	}

	public static Object evaluate(String expression) throws EnvironmentAccessException {
		ExpressionEvaluator evaluator = new ExpressionEvaluator(expression);
		try {
			Object value = evaluator.or();
			evaluator.skipSpace();
			if (evaluator.pos < expression.length()) {
				throw new IllegalArgumentException("unexpected '" + expression.substring(evaluator.pos) + "'");
			}
			return value;
		} catch (RuntimeException e) {
			throw new EnvironmentAccessException("Cannot evaluate expression " + expression + ": " + e.getMessage(), e);
		}
	}

	private Object or() {
		Object left = and();
		while (accept("||")) {
			Object right = and();
			left = Boolean.valueOf(isTrue(left) || isTrue(right));
		}
		return left;
	}

	private Object and() {
		Object left = equality();
		while (accept("&&")) {
			Object right = equality();
			left = Boolean.valueOf(isTrue(left) && isTrue(right));
		}
		return left;
	}

	private Object equality() {
		Object left = relational();
		while (true) {
			if (accept("==")) {
				left = Boolean.valueOf(same(left, relational()));
			} else if (accept("!=")) {
				left = Boolean.valueOf(!same(left, relational()));
			} else {
				return left;
			}
		}
	}

	private Object relational() {
		Object left = additive();
		while (true) {
			if (accept("<=")) {
				left = Boolean.valueOf(compare(left, additive()) <= 0);
			} else if (accept(">=")) {
				left = Boolean.valueOf(compare(left, additive()) >= 0);
			} else if (accept("<")) {
				left = Boolean.valueOf(compare(left, additive()) < 0);
			} else if (accept(">")) {
				left = Boolean.valueOf(compare(left, additive()) > 0);
			} else {
				return left;
			}
		}
	}

	private Object additive() {
		Object left = multiplicative();
		while (true) {
			if (accept("+")) {
				Object right = multiplicative();
				if (left instanceof Number && right instanceof Number) {
					left = arithmetic('+', (Number) left, (Number) right);
				} else {
					left = String.valueOf(left) + String.valueOf(right);
				}
			} else if (accept("-")) {
				left = arithmetic('-', number(left), number(multiplicative()));
			} else {
				return left;
			}
		}
	}

	private Object multiplicative() {
		Object left = unary();
		while (true) {
			if (accept("*")) {
				left = arithmetic('*', number(left), number(unary()));
			} else if (accept("/")) {
				left = arithmetic('/', number(left), number(unary()));
			} else if (accept("%")) {
				left = arithmetic('%', number(left), number(unary()));
			} else {
				return left;
			}
		}
	}

	private Object unary() {
		if (accept("!")) {
			return Boolean.valueOf(!isTrue(unary()));
		}
		if (accept("-")) {
			return arithmetic('-', Long.valueOf(0), number(unary()));
		}
		return primary();
	}

	private Object primary() {
		skipSpace();
		if (pos >= text.length()) {
			throw new IllegalArgumentException("operand missing");
		}
		char c = text.charAt(pos);
		if (accept("(")) {
			Object value = or();
			if (!accept(")")) {
				throw new IllegalArgumentException("')' missing");
			}
			return value;
		}
		if (c == '\'' || c == '"') {
			int end = text.indexOf(c, pos + 1);
			if (end < 0) {
				throw new IllegalArgumentException("string not closed");
			}
			String value = text.substring(pos + 1, end);
			pos = end + 1;
			return value;
		}
		int start = pos;
		if (Character.isDigit(c) || c == '.') {
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
					|| text.charAt(pos) == 'E' || text.charAt(pos) == 'e'
					|| (text.charAt(pos) == '-' || text.charAt(pos) == '+') && (text.charAt(pos - 1) == 'E' || text.charAt(pos - 1) == 'e'))) {
				pos++;
			}
			String number = text.substring(start, pos);
			if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
				return Long.valueOf(number);
			}
			return Double.valueOf(number);
		}
		while (pos < text.length() && "()!=<>&|+-*/% \t\n\r".indexOf(text.charAt(pos)) < 0) {
			pos++;
		}
		if (pos == start) {
			throw new IllegalArgumentException("unexpected '" + c + "'");
		}
		String word = text.substring(start, pos);
		if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		}
		if (word.equals("null")) {
			return null;
		}
		return word;
	}

	private boolean accept(String operator) {
		skipSpace();
		if (text.startsWith(operator, pos)) {
			pos += operator.length();
			return true;
		}
		return false;
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private static Number number(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof String) {
			return Double.valueOf((String) value);
		}
		throw new IllegalArgumentException(value + " is not a number");
	}

	private static Number arithmetic(char op, Number a, Number b) {
		if (isWhole(a) && isWhole(b) && op != '/') {
			long x = a.longValue();
			long y = b.longValue();
			switch (op) {
			case '+':
				return Long.valueOf(x + y);
			case '-':
				return Long.valueOf(x - y);
			case '*':
				return Long.valueOf(x * y);
			default:
				return Long.valueOf(x % y);
			}
		}
		double x = a.doubleValue();
		double y = b.doubleValue();
		switch (op) {
		case '+':
			return Double.valueOf(x + y);
		case '-':
			return Double.valueOf(x - y);
		case '*':
			return Double.valueOf(x * y);
		case '/':
			return Double.valueOf(x / y);
		default:
			return Double.valueOf(x % y);
		}
	}

	private static boolean isWhole(Number n) {
		return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
	}

	private static boolean isTrue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof String) {
			return Boolean.valueOf((String) value).booleanValue();
		}
		throw new IllegalArgumentException(value + " is not true or false");
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return a == null ? b == null : a.equals(b);
	}

	@SuppressWarnings("unchecked")
	private static int compare(Object a, Object b) {
		if (a instanceof Number || b instanceof Number) {
			return Double.compare(number(a).doubleValue(), number(b).doubleValue());
		}
		if (a instanceof Comparable && b != null && a.getClass().isInstance(b)) {
			return ((Comparable) a).compareTo(b);
		}
		throw new IllegalArgumentException(a + " and " + b + " cannot be compared");
	}
}
