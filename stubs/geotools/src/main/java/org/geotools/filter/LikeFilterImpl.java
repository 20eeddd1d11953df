/* Stand-in for GeoTools 2.4's org.geotools.filter.LikeFilterImpl, written from this program's callers. */
package org.geotools.filter;

import java.util.regex.Pattern;

import org.opengis.filter.expression.Expression;

/**
 * Matches the text of a value against a pattern where % stands for any run of characters and _
 * for one character. The text form is "[ value LIKE pattern ]".
 */
public class LikeFilterImpl extends AbstractFilterImpl {

	private final Expression expression;

	private final String pattern;

	private final Pattern regex;

	public LikeFilterImpl(Expression expression, String pattern) {
		super(LIKE);
		this.expression = expression;
		this.pattern = pattern;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '%') {
				sb.append(".*");
			} else if (c == '_') {
				sb.append('.');
			} else {
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		this.regex = Pattern.compile(sb.toString(), Pattern.DOTALL);
	}

	public boolean evaluate(Object object) {
		Object value = expression.evaluate(object);
		return value != null && regex.matcher(value.toString()).matches();
	}

	public boolean equals(Object other) {
		return other instanceof LikeFilterImpl && other.toString().equals(toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return "[ " + expression + " LIKE " + pattern + " ]";
	}
}
