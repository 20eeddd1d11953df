/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads a property of an object through its getter and declares it in the scope it runs in:
 * &lt;get bean="${roads}" property="nodesAsDataset" declare="roads.nodes"/&gt;.
 */
public class Get extends OgreScriptTask {

	private Object bean;

	private String property;

	private String declare;

	public void setBean(Object bean) {
		this.bean = bean;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setDeclare(String declare) {
		this.declare = declare;
	}

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		if (bean == null || property == null || declare == null) {
			throw new ScriptExecutionException("<" + getTaskName() + "> needs a bean, a property and a name to declare");
		}
		String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		Method getter;
		try {
			getter = bean.getClass().getMethod("get" + suffix);
		} catch (NoSuchMethodException e) {
			try {
				getter = bean.getClass().getMethod("is" + suffix);
			} catch (NoSuchMethodException e2) {
				throw new ScriptExecutionException(bean.getClass().getName() + " has no property " + property, e);
			}
		}
		try {
			environment.addEntry(declare, getter.invoke(bean), false, true);
		} catch (InvocationTargetException e) {
			throw new ScriptExecutionException("Reading " + property + " failed", e.getCause());
		} catch (IllegalAccessException e) {
			throw new ScriptExecutionException("Cannot read " + property, e);
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Cannot declare " + declare, e);
		}
	}
}
