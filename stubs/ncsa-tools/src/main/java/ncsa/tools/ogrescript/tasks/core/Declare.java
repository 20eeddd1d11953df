/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.core;

import java.util.List;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;
import ncsa.tools.ogrescript.tasks.TaskConfigurator;

import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Puts a variable in the scope it runs in, replacing one of that name there. Its value is the
 * value of its child element (see TaskConfigurator.valueOf), e.g. &lt;declare name="count"&gt;&lt;value
 * type="int"&gt;0&lt;/value&gt;&lt;/declare&gt;.
 */
public class Declare extends OgreScriptTask {

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		List<?> children = wrapper.getElement().elements();
		if (name == null || children.size() != 1) {
			throw new ScriptExecutionException("<" + getTaskName() + "> needs a name and one value element");
		}
		Object value = TaskConfigurator.valueOf((Element) children.get(0), environment);
		try {
			environment.addEntry(name, value, false, true);
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Cannot declare " + name, e);
		}
	}
}
