/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.TaskRegistry;
import ncsa.tools.ogrescript.data.Environment;
import ncsa.tools.ogrescript.data.Values;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Hands the attributes and child elements of a script element to the setters of the object that
 * runs it. An attribute or child named "feature-dataset" goes to setFeatureDataset, "secondInt" to
 * setSecondInt.
 * <ul>
 * <li>An attribute the object has no setter for is left to the object, unresolved. Else it is
 * resolved (see Environment.resolve); if it refers to an undefined variable as a whole, it is left
 * out.</li>
 * <li>Of several setters of one name, the one whose parameter takes the value as it is wins, else
 * the first that takes it converted (see Values.toType). If none takes it, configuring fails.</li>
 * <li>A child element goes to its setter as a value (see valueOf) if it is a value element; as the
 * list of its children's values if it has child elements; else as its resolved text. Children
 * without a setter are left to the object.</li>
 * </ul>
 */
public class TaskConfigurator {

	private static final Logger logger = Logger.getLogger(TaskConfigurator.class);

	private static Map<Class<?>, Map<String, List<Method>>> setters = new HashMap<Class<?>, Map<String, List<Method>>>();

	/**
	 * @param withChildren whether child elements are handed to setters too
	 */
	public static void configure(Object target, Element element, Environment environment, boolean withChildren)
			throws ScriptExecutionException {
		for (Iterator<?> i = element.attributeIterator(); i.hasNext();) {
			Attribute attribute = (Attribute) i.next();
			if (findSetters(target.getClass(), attribute.getName()) == null) {
				// left to the object, unresolved
				continue;
			}
			Object value;
			try {
				value = environment.resolve(attribute.getValue());
			} catch (EnvironmentAccessException e) {
				throw new ScriptExecutionException("Cannot resolve attribute " + attribute.getName() + " of <"
						+ element.getName() + ">", e);
			}
			if (value == Environment.UNDEFINED) {
				logger.debug("<" + element.getName() + "> " + attribute.getName() + ": " + attribute.getValue()
						+ " is not defined, left out");
				continue;
			}
			set(target, element, attribute.getName(), value);
		}
		if (!withChildren) {
			return;
		}
		for (Iterator<?> i = element.elementIterator(); i.hasNext();) {
			Element child = (Element) i.next();
			if (findSetters(target.getClass(), child.getName()) == null) {
				continue;
			}
			Object value;
			if (isValueElement(child)) {
				value = valueOf(child, environment);
			} else if (!child.elements().isEmpty()) {
				List<Object> values = new ArrayList<Object>();
				for (Iterator<?> j = child.elementIterator(); j.hasNext();) {
					values.add(valueOf((Element) j.next(), environment));
				}
				value = values;
			} else {
				value = resolve(child.getText(), child, environment);
			}
			set(target, element, child.getName(), value);
		}
	}

	/**
	 * The value an element stands for:
	 * <ul>
	 * <li>&lt;value type="int"&gt;0&lt;/value&gt;: its resolved text converted to the type (see
	 * Values.convert; string if no type is given);</li>
	 * <li>&lt;object&gt;${name}&lt;/object&gt;: its resolved text as it is;</li>
	 * <li>&lt;list&gt;: a list of the values of its children;</li>
	 * <li>&lt;map&gt;: a map of its &lt;map-entry key="..."&gt; children, each with a value attribute or
	 * a value child;</li>
	 * <li>any other element: a new instance of the type registered for its name (see
	 * TaskRegistry), configured from the element.</li>
	 * </ul>
	 */
	public static Object valueOf(Element element, Environment environment) throws ScriptExecutionException {
		String name = element.getName();
		if (name.equals("value")) {
			Object text = resolve(element.getText(), element, environment);
			try {
				return Values.convert(element.attributeValue("type"), text);
			} catch (IllegalArgumentException e) {
				throw new ScriptExecutionException("Bad value " + element.asXML(), e);
			}
		}
		if (name.equals("object")) {
			return resolve(element.getTextTrim(), element, environment);
		}
		if (name.equals("list")) {
			List<Object> list = new ArrayList<Object>();
			for (Iterator<?> i = element.elementIterator(); i.hasNext();) {
				list.add(valueOf((Element) i.next(), environment));
			}
			return list;
		}
		if (name.equals("map")) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Iterator<?> i = element.elementIterator("map-entry"); i.hasNext();) {
				Element entry = (Element) i.next();
				Object value = null;
				if (entry.attribute("value") != null) {
					value = resolve(entry.attributeValue("value"), entry, environment);
				} else if (!entry.elements().isEmpty()) {
					value = valueOf((Element) entry.elements().get(0), environment);
				}
				map.put(entry.attributeValue("key"), value);
			}
			return map;
		}
		Object instance = TaskRegistry.newInstance(name);
		configure(instance, element, environment, true);
		return instance;
	}

	private static boolean isValueElement(Element element) {
		String name = element.getName();
		return name.equals("value") || name.equals("object") || name.equals("list") || name.equals("map");
	}

	private static Object resolve(String text, Element element, Environment environment)
			throws ScriptExecutionException {
		try {
			Object value = environment.resolve(text);
			if (value == Environment.UNDEFINED) {
				throw new ScriptExecutionException(text + " in <" + element.getName() + "> is not defined");
			}
			return value;
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Cannot resolve " + element.asXML(), e);
		}
	}

	private static void set(Object target, Element element, String name, Object value)
			throws ScriptExecutionException {
		List<Method> candidates = findSetters(target.getClass(), name);
		Method chosen = null;
		Object argument = null;
		for (Method m : candidates) {
			Class<?> type = m.getParameterTypes()[0];
			if (takesAsIs(type, value)) {
				if (chosen == null || chosen.getParameterTypes()[0].isAssignableFrom(type)) {
					chosen = m;
					argument = value;
				}
			}
		}
		IllegalArgumentException failure = null;
		for (int i = 0; chosen == null && i < candidates.size(); i++) {
			try {
				argument = Values.toType(candidates.get(i).getParameterTypes()[0], value);
				chosen = candidates.get(i);
			} catch (IllegalArgumentException e) {
				failure = e;
			}
		}
		if (chosen == null) {
			throw new ScriptExecutionException("Cannot set " + name + " of <" + element.getName() + ">", failure);
		}
		try {
			chosen.invoke(target, argument);
		} catch (InvocationTargetException e) {
			throw new ScriptExecutionException("Setting " + name + " of <" + element.getName() + "> failed", e
					.getCause());
		} catch (IllegalAccessException e) {
			throw new ScriptExecutionException("Cannot set " + name + " of <" + element.getName() + ">", e);
		}
	}

	private static boolean takesAsIs(Class<?> type, Object value) {
		if (value == null) {
			return !type.isPrimitive();
		}
		if (type == int.class) {
			return value instanceof Integer;
		} else if (type == double.class) {
			return value instanceof Double;
		} else if (type == boolean.class) {
			return value instanceof Boolean;
		}
		return type.isInstance(value);
	}

	/**
	 * @return the public one-argument setters for the attribute name, or null if there are none
	 */
	private static List<Method> findSetters(Class<?> type, String name) {
		Map<String, List<Method>> byName;
		synchronized (setters) {
			byName = setters.get(type);
			if (byName == null) {
				byName = new HashMap<String, List<Method>>();
				Method[] methods = type.getMethods();
				for (int i = 0; i < methods.length; i++) {
					if (methods[i].getName().startsWith("set") && methods[i].getParameterTypes().length == 1) {
						List<Method> list = byName.get(methods[i].getName());
						if (list == null) {
							list = new ArrayList<Method>();
							byName.put(methods[i].getName(), list);
						}
						list.add(methods[i]);
					}
				}
				setters.put(type, byName);
			}
		}
		return byName.get(setterName(name));
	}

	private static String setterName(String name) {
		StringBuilder b = new StringBuilder("set");
		boolean upper = true;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '-') {
				upper = true;
			} else {
				b.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return b.toString();
	}
}
