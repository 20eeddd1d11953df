/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.util), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.util;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class ReflectUtils {

	private static final Logger logger = Logger.getLogger(ReflectUtils.class);

	/**
	 * @return the bean method name for a property: ("set", "max-value") gives "setMaxValue"; '-',
	 *         '_' and '.' start a new word.
	 */
	public static String getMethodName(String prefix, String property) {
		StringBuffer sb = new StringBuffer(prefix);
		boolean upper = true;
		for (int i = 0; i < property.length(); i++) {
			char c = property.charAt(i);
			if (c == '-' || c == '_' || c == '.') {
				upper = true;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}

	/**
	 * @return the public method, declared or inherited, with the given name and parameters; null when
	 *         the class has none.
	 */
	public static Method getMethod(Class type, String name, Class[] parameterTypes) {
		try {
			return type.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			logger.warn(type.getName() + " has no method " + name);
			return null;
		}
	}
}
