/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.container;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs its child tasks in order in its own scope; the root of a script runs as one.
 */
public class Sequence extends ContainerTask {

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		HeirarchicalProgressMonitor hpm = (HeirarchicalProgressMonitor) monitor;
		executeChildren(wrapper.getChildWrappers(), environment, hpm, hpm.getTotalWork());
	}
}
