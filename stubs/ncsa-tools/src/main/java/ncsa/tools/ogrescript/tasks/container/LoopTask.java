/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.container;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;
import ncsa.tools.ogrescript.data.Environment;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

/**
 * A container that runs its child tasks once per pass. The loop variable lives in a scope of the
 * loop; each pass runs in a new scope inside it, so what a pass adds locally is gone in the next.
 */
public abstract class LoopTask extends ContainerTask {

	/** the name of the loop variable */
	protected String var;

	private Environment loopScope;

	private HeirarchicalProgressMonitor monitor;

	private double consumed;

	public void setVar(String var) {
		this.var = var;
	}

	/**
	 * Starts the loop: opens its scope.
	 */
	protected Environment beginLoop(HeirarchicalProgressMonitor monitor) {
		this.monitor = monitor;
		loopScope = environment.newScope();
		return loopScope;
	}

	/**
	 * Runs one pass with the loop variable set to the value.
	 * 
	 * @param passes how many passes the loop makes, or 0 if that is not known; a pass then takes a
	 *            twentieth of the work left
	 */
	protected void runPass(Object value, int passes) throws ScriptExecutionException {
		try {
			loopScope.addEntry(var, value, false, true);
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Cannot set loop variable " + var, e);
		}
		double share = passes > 0 ? monitor.getTotalWork() / (double) passes : (monitor.getTotalWork() - consumed) / 20;
		consumed += share;
		executeChildren(wrapper.getChildWrappers(), loopScope.newScope(), monitor, share);
	}
}
