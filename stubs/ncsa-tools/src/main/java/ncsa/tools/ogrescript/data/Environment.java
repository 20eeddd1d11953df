/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.data;

import java.util.HashMap;
import java.util.Map;

import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

/**
 * The variables of a running script, in nested scopes. The root scope is global; a loop opens a
 * child scope for each pass, so what a task adds locally in a pass is gone in the next one. A name
 * is looked up from the innermost scope outwards. Names are plain strings and may hold dots, e.g.
 * "feature.store.out".
 * <p>
 * Attribute values are resolved with {@link #resolve(String)}:
 * <ul>
 * <li><code>${name}</code> is the value of the variable;</li>
 * <li><code>$C{...}</code> is the resolved value of its content, kept as the object it is;</li>
 * <li><code>$E{...}</code> is the value of the expression its content forms once its variables
 * are put in as text, e.g. <code>$E{${x} &lt; ${width}}</code> (see ExpressionEvaluator).</li>
 * </ul>
 * A value that is exactly one such reference resolves to the object itself; otherwise the parts are
 * joined as text.
 */
public class Environment {

	/**
	 * What a reference to an undefined variable resolves to when it makes up the whole value.
	 */
	public static final Object UNDEFINED = new Object() {
		public String toString() {
			return "UNDEFINED";
		}
	};

	private Environment parent;

	private Map<String, Object> entries = new HashMap<String, Object>();

	/** A new global scope. */
	public Environment() {
	}

	private Environment(Environment parent) {
		this.parent = parent;
	}

	/**
	 * @return a new scope inside this one
	 */
	public Environment newScope() {
		return new Environment(this);
	}

	/**
	 * Adds a variable.
	 * 
	 * @param global true to add it to the global scope, false to this scope
	 * @param overwrite whether a variable of that name already in the target scope is replaced;
	 *            if not, adding it fails
	 */
	public void addEntry(String name, Object value, boolean global, boolean overwrite)
			throws EnvironmentAccessException {
		if (name == null) {
			throw new EnvironmentAccessException("A variable needs a name");
		}
		Environment target = global ? getGlobal() : this;
		if (!overwrite && target.entries.containsKey(name)) {
			throw new EnvironmentAccessException("Variable " + name + " is already defined");
		}
		target.entries.put(name, value);
	}

	/**
	 * Sets the variable in the scope that holds it or, if none does, adds it (to the global scope if
	 * global is true, else to this one).
	 */
	public void addOrSetEntry(String name, Object value, boolean global) throws EnvironmentAccessException {
		if (name == null) {
			throw new EnvironmentAccessException("A variable needs a name");
		}
		Environment holder = find(name);
		if (holder == null) {
			holder = global ? getGlobal() : this;
		}
		holder.entries.put(name, value);
	}

	/**
	 * Sets a variable in the scope that holds it.
	 */
	public void setEntry(String name, Object value) throws EnvironmentAccessException {
		Environment holder = find(name);
		if (holder == null) {
			throw new EnvironmentAccessException("Variable " + name + " is not defined");
		}
		holder.entries.put(name, value);
	}

	public Object getValue(String name) throws EnvironmentAccessException {
		Environment holder = find(name);
		if (holder == null) {
			throw new EnvironmentAccessException("Variable " + name + " is not defined");
		}
		return holder.entries.get(name);
	}

	/**
	 * Resolves an attribute value (see the class comment).
	 * 
	 * @return the object a single reference names (UNDEFINED if it names no variable), else the
	 *         text with every reference replaced; null for null
	 * @throws EnvironmentAccessException when an undefined variable is part of a longer text, or a
	 *             reference is not closed or an expression is wrong
	 */
	public Object resolve(String text) throws EnvironmentAccessException {
		if (text == null) {
			return null;
		}
		StringBuilder joined = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			int start = text.indexOf('$', i);
			int open = start < 0 ? -1 : referenceOpening(text, start);
			if (open < 0) {
				// literal text up to the next '$' that may start a reference
				int next = start < 0 ? text.length() : start + 1;
				joined.append(text, i, next);
				i = next;
				continue;
			}
			joined.append(text, i, start);
			int close = findClose(text, open);
			if (close < 0) {
				throw new EnvironmentAccessException("Reference not closed in: " + text);
			}
			Object value = resolveReference(text.charAt(start + 1), text.substring(open + 1, close));
			if (start == 0 && close == text.length() - 1) {
				// the whole text is this one reference: its value stays the object it is
				return value;
			}
			joined.append(asText(value, text.substring(start, close + 1)));
			i = close + 1;
		}
		return joined.toString();
	}

	/**
	 * @return the index of the opening brace of the reference starting at start, or -1
	 */
	private static int referenceOpening(String text, int start) {
		if (start + 1 < text.length() && text.charAt(start + 1) == '{') {
			return start + 1;
		}
		if (start + 2 < text.length() && text.charAt(start + 2) == '{'
				&& (text.charAt(start + 1) == 'C' || text.charAt(start + 1) == 'E')) {
			return start + 2;
		}
		return -1;
	}

	private Object resolveReference(char kind, String content) throws EnvironmentAccessException {
		if (kind == 'C') {
			return resolve(content);
		}
		if (kind == 'E') {
			return ExpressionEvaluator.evaluate(asText(resolve(content), content));
		}
		Environment holder = find(content);
		return holder == null ? UNDEFINED : holder.entries.get(content);
	}

	private static String asText(Object value, String reference) throws EnvironmentAccessException {
		if (value == UNDEFINED) {
			throw new EnvironmentAccessException("Variable in " + reference + " is not defined");
		}
		return String.valueOf(value);
	}

	private static int findClose(String text, int open) {
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	private Environment find(String name) {
		for (Environment scope = this; scope != null; scope = scope.parent) {
			if (scope.entries.containsKey(name)) {
				return scope;
			}
		}
		return null;
	}

	private Environment getGlobal() {
		Environment scope = this;
		while (scope.parent != null) {
			scope = scope.parent;
		}
		return scope;
	}
}
