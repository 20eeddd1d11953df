/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.container;

import java.util.List;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;
import ncsa.tools.ogrescript.data.ElementWrapper;
import ncsa.tools.ogrescript.data.Values;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs the child tasks after its first child element when that element, a condition, holds:
 * <ul>
 * <li>&lt;not&gt;condition&lt;/not&gt;</li>
 * <li>&lt;equals-ignore-case first="..." second="..."/&gt;: the two as text, case ignored</li>
 * <li>&lt;greater-than-or-equal first="..." second="..."/&gt;: the two as numbers</li>
 * </ul>
 * An operand is given as first/second, or typed as firstInt/secondInt (see Values.convert).
 */
public class If extends ContainerTask {

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		List<ElementWrapper> children = wrapper.getChildWrappers();
		if (children.isEmpty()) {
			throw new ScriptExecutionException("<" + getTaskName() + "> needs a condition");
		}
		if (holds(children.get(0).getElement())) {
			HeirarchicalProgressMonitor hpm = (HeirarchicalProgressMonitor) monitor;
			executeChildren(children.subList(1, children.size()), environment, hpm, hpm.getTotalWork());
		}
	}

	private boolean holds(Element condition) throws ScriptExecutionException {
		String name = condition.getName();
		if (name.equals("not")) {
			List<?> inner = condition.elements();
			if (inner.size() != 1) {
				throw new ScriptExecutionException("<not> needs one condition");
			}
			return !holds((Element) inner.get(0));
		}
		Object first = operand(condition, "first");
		Object second = operand(condition, "second");
		if (name.equals("equals-ignore-case")) {
			return String.valueOf(first).equalsIgnoreCase(String.valueOf(second));
		}
		if (name.equals("greater-than-or-equal")) {
			try {
				double a = ((Double) Values.toType(Double.class, first)).doubleValue();
				double b = ((Double) Values.toType(Double.class, second)).doubleValue();
				return a >= b;
			} catch (IllegalArgumentException e) {
				throw new ScriptExecutionException("<" + name + "> compares numbers", e);
			}
		}
		throw new ScriptExecutionException("Unknown condition <" + name + ">");
	}

	private Object operand(Element condition, String name) throws ScriptExecutionException {
		String text = condition.attributeValue(name);
		String type = null;
		if (text == null && condition.attributeValue(name + "Int") != null) {
			text = condition.attributeValue(name + "Int");
			type = "int";
		}
		try {
			Object value = environment.resolve(text);
			return type == null ? value : Values.convert(type, value);
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Cannot resolve " + name + " of <" + condition.getName() + ">", e);
		} catch (IllegalArgumentException e) {
			throw new ScriptExecutionException("Bad " + name + " of <" + condition.getName() + ">", e);
		}
	}
}
