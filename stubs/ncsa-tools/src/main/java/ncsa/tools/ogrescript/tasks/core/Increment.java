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
 * Adds the stride (1 unless given) to a number variable where it is defined:
 * &lt;increment var="count" stride="1"/&gt;. An int stays an int.
 */
public class Increment extends OgreScriptTask {

	private String var;

	private int stride = 1;

	public void setVar(String var) {
		this.var = var;
	}

	public void setStride(int stride) {
		this.stride = stride;
	}

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		try {
			Object value = environment.getValue(var);
			Number result;
			if (value instanceof Integer) {
				result = Integer.valueOf(((Integer) value).intValue() + stride);
			} else if (value instanceof Long) {
				result = Long.valueOf(((Long) value).longValue() + stride);
			} else if (value instanceof Number) {
				result = Double.valueOf(((Number) value).doubleValue() + stride);
			} else {
				throw new ScriptExecutionException(var + " is not a number: " + value);
			}
			environment.setEntry(var, result);
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Cannot increment " + var, e);
		}
	}
}
