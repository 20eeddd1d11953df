/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.util), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import ncsa.tools.common.exceptions.ReflectionException;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.types.filters.MatchStatement;

/**
 * Builds match filters from their expression strings and converts text to typed values.
 */
public class FilterUtils {

	/**
	 * Reads a filter expression: clauses joined by "||", each a list of statements joined by "&amp;&amp;",
	 * each statement in the form MatchStatement.toExpressionString writes ("Type field OPERATOR
	 * value"). An empty expression gives a filter without clauses.
	 * 
	 * @throws IllegalArgumentException when a statement is malformed.
	 * @throws ReflectionException when a statement's value can not be made of its type.
	 */
	public static MatchFilter buildFilter(String expression) throws ReflectionException {
		MatchFilter filter = new MatchFilter();
		if (expression == null || expression.trim().length() == 0)
			return filter;
		String[] clauses = expression.split("\\|\\|");
		for (int i = 0; i < clauses.length; i++) {
			MatchClause clause = new MatchClause();
			String[] statements = clauses[i].split("&&");
			for (int j = 0; j < statements.length; j++) {
				if (statements[j].trim().length() > 0)
					clause.addStatement(MatchStatement.fromExpressionString(statements[j]));
			}
			filter.addClause(clause);
		}
		return filter;
	}

	/**
	 * @return the text as an instance of the given type: the text itself when the type accepts a
	 *         String, else the result of the type's static valueOf(String) or its String constructor.
	 *         Primitive types give their wrappers.
	 * @throws ReflectionException when the type has neither, or they reject the text.
	 */
	public static Object replaceType(Class type, String value) throws ReflectionException {
		if (value == null || type.isInstance(value))
			return value;
		Class target = wrapper(type);
		try {
			try {
				Method valueOf = target.getMethod("valueOf", new Class[] { String.class });
				if (Modifier.isStatic(valueOf.getModifiers()) && target.isAssignableFrom(valueOf.getReturnType()))
					return valueOf.invoke(null, new Object[] { value.trim() });
			} catch (NoSuchMethodException e) {
				// falls through to the constructor
			}
			Constructor constructor = target.getConstructor(new Class[] { String.class });
			return constructor.newInstance(new Object[] { value.trim() });
		} catch (InvocationTargetException e) {
			throw new ReflectionException("Can not make a " + type.getName() + " of '" + value + "'", e.getCause());
		} catch (Exception e) {
			throw new ReflectionException("Can not make a " + type.getName() + " of '" + value + "'", e);
		}
	}

	private static Class wrapper(Class type) {
		if (!type.isPrimitive())
			return type;
		if (type == Integer.TYPE)
			return Integer.class;
		if (type == Double.TYPE)
			return Double.class;
		if (type == Long.TYPE)
			return Long.class;
		if (type == Float.TYPE)
			return Float.class;
		if (type == Short.TYPE)
			return Short.class;
		if (type == Byte.TYPE)
			return Byte.class;
		if (type == Boolean.TYPE)
			return Boolean.class;
		if (type == Character.TYPE)
			return Character.class;
		return type;
	}
}
