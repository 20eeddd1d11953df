/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.container;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;
import ncsa.tools.ogrescript.data.Environment;
import ncsa.tools.ogrescript.data.Values;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Counts the loop variable (var) up by one from "from", running its child tasks for each value up
 * to and with "to", and while "condition" holds. The condition is resolved again before each pass,
 * with the variable in place: &lt;for var="x" from="0" condition="$E{${x} &lt; ${width}}"&gt;.
 */
public class For extends LoopTask {

	private int from = 0;

	private Integer to;

	public void setFrom(int from) {
		this.from = from;
	}

	public void setTo(int to) {
		this.to = Integer.valueOf(to);
	}

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		String condition = wrapper.getElement().attributeValue("condition");
		if (to == null && condition == null) {
			throw new ScriptExecutionException("<" + getTaskName() + "> needs a 'to' or a condition");
		}
		Environment loopScope = beginLoop((HeirarchicalProgressMonitor) monitor);
		int passes = to == null ? 0 : Math.max(to.intValue() - from + 1, 0);
		for (int i = from; to == null || i <= to.intValue(); i++) {
			if (condition != null && !holds(condition, i, loopScope)) {
				break;
			}
			runPass(Integer.valueOf(i), passes);
		}
	}

	private boolean holds(String condition, int value, Environment loopScope) throws ScriptExecutionException {
		try {
			loopScope.addEntry(var, Integer.valueOf(value), false, true);
			return ((Boolean) Values.toType(Boolean.class, loopScope.resolve(condition))).booleanValue();
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Cannot evaluate condition " + condition, e);
		} catch (IllegalArgumentException e) {
			throw new ScriptExecutionException("Condition " + condition + " is not true or false", e);
		}
	}
}
