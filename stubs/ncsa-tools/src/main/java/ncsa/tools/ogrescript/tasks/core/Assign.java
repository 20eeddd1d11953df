/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.core;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Sets a variable where it is defined (or adds it to the scope it runs in) to an int value:
 * &lt;assign name="count" int="0"/&gt;.
 */
public class Assign extends OgreScriptTask {

	private String name;

	private Integer value;

	public void setName(String name) {
		this.name = name;
	}

	public void setInt(int value) {
		this.value = Integer.valueOf(value);
	}

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		if (name == null || value == null) {
			throw new ScriptExecutionException("<" + getTaskName() + "> needs a name and a value");
		}
		try {
			environment.addOrSetEntry(name, value, false);
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Cannot assign " + name, e);
		}
	}
}
