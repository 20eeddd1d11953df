/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.tasks.container;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs its child tasks in order; a failing one ends the run of the rest. The failure is logged and
 * the script goes on after the Try, unless rethrow is set, when it passes the failure on.
 */
public class Try extends Sequence {

	private static final Logger logger = Logger.getLogger(Try.class);

	/** whether a failure of a child is passed on */
	protected boolean rethrow = false;

	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		try {
			super.wrappedExecute(monitor);
		} catch (ScriptExecutionException e) {
			if (rethrow) {
				throw e;
			}
			logger.error("A task in <" + getTaskName() + "> failed; the script goes on after it", e);
		}
	}
}
