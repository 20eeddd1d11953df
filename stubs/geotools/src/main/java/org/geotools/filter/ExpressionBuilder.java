/* Stand-in for GeoTools 2.4's org.geotools.filter.ExpressionBuilder, written from this program's callers. */
package org.geotools.filter;

import java.util.ArrayList;
import java.util.List;

import org.geotools.feature.FeatureType;
import org.geotools.filter.parser.ParseException;
import org.opengis.filter.expression.Expression;

/**
 * Parses the filter text the program's filter page builds and a filter's toString gives back:
 * comparisons "name op value" with op one of = != &lt;&gt; &lt; &lt;= &gt; &gt;= or LIKE, joined by AND,
 * OR and NOT, grouped by ( ) or [ ]. Values are "quoted" or 'quoted' texts or numbers; a bare name
 * is an attribute when the schema has it, otherwise a text. In a LIKE pattern % stands for any
 * run of characters and _ for one. Text holding a single value parses to that expression.
 */
public class ExpressionBuilder {

	private static final int WORD = 0, TEXT = 1, NUMBER = 2, SYMBOL = 3;

	private FilterFactory factory = new FilterFactoryImpl();

	private FeatureType schema;

	private List tokens;

	private int position;

	/**
	 * A Filter for a filter text, or an Expression for a single value.
	 */
	public Object parser(FeatureType schema, String text) throws ParseException {
		this.schema = schema;
		this.tokens = tokenize(text);
		this.position = 0;
		if (tokens.isEmpty()) {
			throw new ParseException("Empty filter");
		}
		Object result = parseOr(true);
		if (position < tokens.size()) {
			throw new ParseException("Unexpected '" + ((Object[]) tokens.get(position))[1] + "'");
		}
		return result;
	}

	private Object parseOr(boolean valueAllowed) throws ParseException {
		Object first = parseAnd(valueAllowed);
		if (!isWord("OR")) {
			return first;
		}
		List filters = new ArrayList();
		filters.add(asFilter(first));
		while (isWord("OR")) {
			position++;
			filters.add(asFilter(parseAnd(false)));
		}
		return factory.or(filters);
	}

	private Object parseAnd(boolean valueAllowed) throws ParseException {
		Object first = parseNot(valueAllowed);
		if (!isWord("AND")) {
			return first;
		}
		List filters = new ArrayList();
		filters.add(asFilter(first));
		while (isWord("AND")) {
			position++;
			filters.add(asFilter(parseNot(false)));
		}
		return factory.and(filters);
	}

	private Object parseNot(boolean valueAllowed) throws ParseException {
		if (isWord("NOT")) {
			position++;
			return factory.not(asFilter(parseNot(false)));
		}
		return parseUnit(valueAllowed);
	}

	private Object parseUnit(boolean valueAllowed) throws ParseException {
		if (isSymbol("(") || isSymbol("[")) {
			String close = isSymbol("(") ? ")" : "]";
			position++;
			Object inner = parseOr(valueAllowed);
			if (!isSymbol(close)) {
				throw new ParseException("Missing '" + close + "'");
			}
			position++;
			return inner;
		}
		Expression left = parseValue();
		if (isWord("LIKE")) {
			position++;
			Expression pattern = parseValue();
			return new LikeFilterImpl(left, String.valueOf(pattern.evaluate(null)));
		}
		if (position < tokens.size() && type() == SYMBOL && isOperator(text())) {
			String op = text();
			position++;
			Expression right = parseValue();
			if (op.equals("=")) {
				return factory.equals(left, right);
			} else if (op.equals("!=") || op.equals("<>")) {
				return CompareFilterImpl.create(FilterType.COMPARE_NOT_EQUALS, left, right, true);
			} else if (op.equals("<")) {
				return factory.less(left, right);
			} else if (op.equals("<=")) {
				return factory.lessOrEqual(left, right);
			} else if (op.equals(">")) {
				return factory.greater(left, right);
			} else {
				return factory.greaterOrEqual(left, right);
			}
		}
		if (!valueAllowed) {
			throw new ParseException("Expected a comparison after '" + left + "'");
		}
		return left;
	}

	private Expression parseValue() throws ParseException {
		if (position >= tokens.size()) {
			throw new ParseException("Unexpected end of filter");
		}
		int type = type();
		String text = text();
		if (type == SYMBOL) {
			throw new ParseException("Expected a value but found '" + text + "'");
		}
		position++;
		if (type == TEXT) {
			return factory.literal(text);
		}
		if (type == NUMBER) {
			if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
				try {
					return factory.literal(Integer.valueOf(text));
				} catch (NumberFormatException e) {
					return factory.literal(Long.valueOf(text));
				}
			}
			return factory.literal(Double.valueOf(text));
		}
		if (schema == null || schema.find(text) >= 0) {
			return factory.property(text);
		}
		return factory.literal(text);
	}

	private org.opengis.filter.Filter asFilter(Object parsed) throws ParseException {
		if (!(parsed instanceof org.opengis.filter.Filter)) {
			throw new ParseException("Expected a filter but found '" + parsed + "'");
		}
		return (org.opengis.filter.Filter) parsed;
	}

	private static boolean isOperator(String s) {
		return s.equals("=") || s.equals("!=") || s.equals("<>") || s.equals("<") || s.equals("<=") || s.equals(">")
				|| s.equals(">=");
	}

	private int type() {
		return ((Integer) ((Object[]) tokens.get(position))[0]).intValue();
	}

	private String text() {
		return (String) ((Object[]) tokens.get(position))[1];
	}

	private boolean isWord(String word) {
		return position < tokens.size() && type() == WORD && text().equalsIgnoreCase(word);
	}

	private boolean isSymbol(String symbol) {
		return position < tokens.size() && type() == SYMBOL && text().equals(symbol);
	}

	private static List tokenize(String text) throws ParseException {
		List tokens = new ArrayList();
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"' || c == '\'') {
				int end = text.indexOf(c, i + 1);
				if (end < 0) {
					throw new ParseException("Unclosed quote at " + i);
				}
				tokens.add(new Object[] { Integer.valueOf(TEXT), text.substring(i + 1, end) });
				i = end + 1;
			} else if ("()[]".indexOf(c) >= 0) {
				tokens.add(new Object[] { Integer.valueOf(SYMBOL), String.valueOf(c) });
				i++;
			} else if ("=!<>".indexOf(c) >= 0) {
				int end = i + 1;
				if (end < n && (text.charAt(end) == '=' || (c == '<' && text.charAt(end) == '>'))) {
					end++;
				}
				String op = text.substring(i, end);
				if (!isOperator(op)) {
					throw new ParseException("Unknown operator '" + op + "' at " + i);
				}
				tokens.add(new Object[] { Integer.valueOf(SYMBOL), op });
				i = end;
			} else if (Character.isDigit(c) || ((c == '-' || c == '.') && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
				int end = i + 1;
				while (end < n && (Character.isDigit(text.charAt(end)) || ".eE".indexOf(text.charAt(end)) >= 0
						|| ((text.charAt(end) == '-' || text.charAt(end) == '+') && "eE".indexOf(text.charAt(end - 1)) >= 0))) {
					end++;
				}
				tokens.add(new Object[] { Integer.valueOf(NUMBER), text.substring(i, end) });
				i = end;
			} else if (Character.isLetter(c) || c == '_' || c == '%') {
				int end = i + 1;
				while (end < n && (Character.isLetterOrDigit(text.charAt(end)) || "_.:%".indexOf(text.charAt(end)) >= 0)) {
					end++;
				}
				tokens.add(new Object[] { Integer.valueOf(WORD), text.substring(i, end) });
				i = end;
			} else {
				// Any character not handled above, such as +, *, / or a comma, ends parsing with
				// an error here. So this stub reads no arithmetic and no function calls, unlike
				// the GeoTools parser, which builds math and function expressions from them.
				throw new ParseException("Unexpected character '" + c + "' at " + i);
			}
		}
		return tokens;
	}
}
