// Part of the stand-in for MathEclipse's evaluator (org.matheclipse), which no registry serves:
// reads and evaluates Mathematica-syntax arithmetic in one pass. It knows numbers (also with an
// exponent, as Double.toString writes them), variables and "name = value" assignments, ';' between
// statements, + - * / ^ with Mathematica precedence, implicit multiplication ("2 x"), parentheses,
// the constants Pi and E, and the functions N, Exp, Log (natural, or Log[b, x]), Sqrt, Abs, Power,
// Min, Max, Sin, Cos and Tan. A variable with no value or an unknown function leaves the result
// unevaluated, which is no number.
package org.matheclipse.core.eval;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.matheclipse.parser.interfaces.IExpr;

class Evaluator {
	/** Thrown to stop at a symbol that has no value; the result is then the text unevaluated. */
	private static class Unevaluated extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	private final String text;
	private final Map<String, Double> variables;
	private int pos;

	Evaluator(String text, Map<String, Double> variables) {
		this.text = text;
		this.variables = variables;
	}

	IExpr run() {
		final double value;
		try {
			value = compound();
			skipSpace();
			if (pos < text.length())
				throw error("unexpected '" + text.charAt(pos) + "'");
		} catch (Unevaluated e) {
			return result(false, text);
		}
		boolean finite = !Double.isNaN(value) && !Double.isInfinite(value);
		return result(finite, Double.toString(value));
	}

	private static IExpr result(final boolean number, final String form) {
		return new IExpr() {
			public boolean isNumber() {
				return number;
			}

			public String toString() {
				return form;
			}
		};
	}

	/** statement (';' statement)*; a trailing ';' leaves Null, which is no number. */
	private double compound() {
		double value = statement();
		while (accept(';')) {
			skipSpace();
			if (pos == text.length() || peek() == ']' || peek() == ',')
				throw new Unevaluated();
			value = statement();
		}
		return value;
	}

	/** name '=' statement, or an expression. */
	private double statement() {
		int start = pos;
		String name = name();
		if (name != null) {
			skipSpace();
			if (peek() == '=' && (pos + 1 >= text.length() || text.charAt(pos + 1) != '=')) {
				pos++;
				if (name.equals("Pi") || name.equals("E"))
					throw error("Symbol " + name + " is Protected");
				double value = statement();
				variables.put(name, Double.valueOf(value));
				return value;
			}
		}
		pos = start;
		return sum();
	}

	private double sum() {
		double value = product();
		while (true) {
			if (accept('+'))
				value += product();
			else if (accept('-'))
				value -= product();
			else
				return value;
		}
	}

	private double product() {
		double value = unary();
		while (true) {
			if (accept('*'))
				value *= unary();
			else if (accept('/'))
				value /= unary();
			else if (startsOperand())
				value *= unary();
			else
				return value;
		}
	}

	private double unary() {
		if (accept('-'))
			return -unary();
		if (accept('+'))
			return unary();
		return power();
	}

	/** Right-associative, and binds tighter than a leading minus: -2^2 is -4. */
	private double power() {
		double base = operand();
		if (accept('^'))
			return Math.pow(base, unary());
		return base;
	}

	private double operand() {
		skipSpace();
		char c = peek();
		if (c == '(') {
			pos++;
			double value = compound();
			expect(')');
			return value;
		}
		if (Character.isDigit(c) || c == '.')
			return number();
		String name = name();
		if (name == null)
			throw error(pos < text.length() ? "unexpected '" + c + "'" : "unexpected end");
		skipSpace();
		if (peek() == '[') {
			pos++;
			List<Double> args = new ArrayList<Double>();
			skipSpace();
			if (!accept(']')) {
				do {
					args.add(Double.valueOf(compound()));
				} while (accept(','));
				expect(']');
			}
			return call(name, args);
		}
		if (name.equals("Pi"))
			return Math.PI;
		if (name.equals("E"))
			return Math.E;
		Double value = variables.get(name);
		if (value == null)
			throw new Unevaluated();
		return value.doubleValue();
	}

	private double call(String name, List<Double> args) {
		int n = args.size();
		double a = n > 0 ? args.get(0).doubleValue() : 0;
		double b = n > 1 ? args.get(1).doubleValue() : 0;
		if (n == 1) {
			if (name.equals("N"))
				return a;
			if (name.equals("Exp"))
				return Math.exp(a);
			if (name.equals("Log"))
				return Math.log(a);
			if (name.equals("Sqrt"))
				return Math.sqrt(a);
			if (name.equals("Abs"))
				return Math.abs(a);
			if (name.equals("Sin"))
				return Math.sin(a);
			if (name.equals("Cos"))
				return Math.cos(a);
			if (name.equals("Tan"))
				return Math.tan(a);
		}
		if (n == 2) {
			if (name.equals("N"))
				return a;
			if (name.equals("Log"))
				return Math.log(b) / Math.log(a);
			if (name.equals("Power"))
				return Math.pow(a, b);
		}
		if (n > 0 && (name.equals("Min") || name.equals("Max"))) {
			double value = a;
			for (Double d : args)
				value = name.equals("Min") ? Math.min(value, d.doubleValue()) : Math.max(value, d.doubleValue());
			return value;
		}
		throw new Unevaluated();
	}

	/** Digits with an optional fraction and an optional exponent such as E-5. */
	private double number() {
		int start = pos;
		while (pos < text.length() && (Character.isDigit(peek()) || peek() == '.'))
			pos++;
		if ((peek() == 'E' || peek() == 'e') && pos + 1 < text.length()) {
			int exp = pos + 1;
			if (text.charAt(exp) == '-' || text.charAt(exp) == '+')
				exp++;
			if (exp < text.length() && Character.isDigit(text.charAt(exp))) {
				pos = exp;
				while (pos < text.length() && Character.isDigit(peek()))
					pos++;
			}
		}
		try {
			return Double.parseDouble(text.substring(start, pos));
		} catch (NumberFormatException e) {
			throw error("bad number " + text.substring(start, pos));
		}
	}

	/** A symbol name: a letter, then letters and digits; null when none stands here. */
	private String name() {
		skipSpace();
		int start = pos;
		if (pos < text.length() && Character.isLetter(peek())) {
			while (pos < text.length() && Character.isLetterOrDigit(peek()))
				pos++;
			return text.substring(start, pos);
		}
		return null;
	}

	private boolean startsOperand() {
		skipSpace();
		char c = peek();
		return c == '(' || Character.isLetterOrDigit(c) || c == '.';
	}

	private boolean accept(char c) {
		skipSpace();
		if (peek() == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!accept(c))
			throw error("'" + c + "' expected");
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException("Syntax error at " + pos + " in \"" + text + "\": " + message);
	}
}
