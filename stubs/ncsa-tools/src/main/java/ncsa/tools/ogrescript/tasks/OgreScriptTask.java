/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;
import ncsa.tools.ogrescript.ITask;
import ncsa.tools.ogrescript.OgreScript;
import ncsa.tools.ogrescript.data.ElementWrapper;
import ncsa.tools.ogrescript.data.Environment;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A task of a script. For each run of its element a new instance is made (see
 * OgreScript.createTask), given its element's attributes through its setters (see
 * TaskConfigurator) and executed.
 */
public abstract class OgreScriptTask implements ITask {

	/** the scope the task runs in: what it adds without asking for global goes here */
	protected Environment environment;

	/** the element the task runs */
	protected ElementWrapper wrapper;

	/** the script the task belongs to */
	protected OgreScript script;

	/**
	 * Called before the task is configured.
	 */
	public void initialize(OgreScript script, ElementWrapper wrapper, Environment environment) {
		this.script = script;
		this.wrapper = wrapper;
		this.environment = environment;
	}

	public String getTaskName() {
		return wrapper.getElement().getName();
	}

	/**
	 * Runs the task. Its monitor is begun with getWorkUnits() * getWorkIncrement() and is done
	 * afterwards. A runtime exception of the task becomes a ScriptExecutionException; a
	 * cancellation (OperationCanceledException) passes as it is.
	 */
	public void execute(HeirarchicalProgressMonitor monitor) throws ScriptExecutionException {
		monitor.beginTask(getTaskName(), getWorkUnits() * getWorkIncrement());
		try {
			wrappedExecute(monitor);
		} catch (OperationCanceledException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new ScriptExecutionException("<" + getTaskName() + "> failed: " + e, e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Does the work of the task.
	 * 
	 * @param monitor a HeirarchicalProgressMonitor begun with getWorkUnits() * getWorkIncrement()
	 */
	protected abstract void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException;

	/**
	 * @return the units of work of the task, 1 unless a task knows better
	 */
	protected int getWorkUnits() throws ScriptExecutionException {
		return 1;
	}

	/**
	 * @return the monitor ticks of one unit of work
	 */
	protected int getWorkIncrement() {
		return 100;
	}
}
