/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.container;

import java.util.List;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;
import ncsa.tools.ogrescript.IWorkIncrementProvider;
import ncsa.tools.ogrescript.data.ElementWrapper;
import ncsa.tools.ogrescript.data.Environment;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A task whose child elements are tasks it runs. Only its attributes are handed to its setters.
 */
public abstract class ContainerTask extends OgreScriptTask {

	/**
	 * @return what shares the container's work among its child tasks; null (the default) to share
	 *         it evenly
	 */
	public IWorkIncrementProvider getWorkIncrementProvider() {
		return null;
	}

	/**
	 * A container's work is that of its children, which it shares among them; its units never
	 * depend on anything that can fail.
	 */
	protected int getWorkUnits() {
		return 1;
	}

	/**
	 * Runs the child tasks in order in the given scope, each made afresh from its element. The
	 * first failure ends the run. A cancelled monitor stops it before the next child with an
	 * OperationCanceledException.
	 * 
	 * @param monitor the container's monitor
	 * @param work the part of the monitor's work the children share
	 */
	protected void executeChildren(List<ElementWrapper> children, Environment scope,
			HeirarchicalProgressMonitor monitor, double work) throws ScriptExecutionException {
		IWorkIncrementProvider provider = getWorkIncrementProvider();
		for (ElementWrapper child : children) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			OgreScriptTask task = script.createTask(child, scope);
			double ticks = provider == null ? work / children.size() : provider.getWorkIncrement(task);
			task.execute(new HeirarchicalProgressMonitor(monitor, ticks));
		}
	}
}
