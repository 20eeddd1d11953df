/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.embedded.managers;

import ncsa.tools.elf.core.PreExecutionContainerModule;
import ncsa.tools.elf.core.exceptions.ActivationException;
import ncsa.tools.elf.core.exceptions.InitializationException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.ElfContainerScript;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Runs container scripts in this process, in the calling thread.
 */
public class EmbeddedExecutionManager {

	private static final Logger logger = Logger.getLogger(EmbeddedExecutionManager.class);

	/** the work of the script itself; each module takes one more */
	private static final int SCRIPT_WORK = 100;

	/**
	 * Initializes and activates the modules of the script, in the order they were added, then runs
	 * the script. A cancelled monitor stops the run with an OperationCanceledException.
	 * 
	 * @param monitor may be null
	 * @throws ScriptExecutionException if a module cannot start or a task fails outside a Try
	 */
	public void execute(ElfContainerScript container, IProgressMonitor monitor) throws ScriptExecutionException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(container.getName(), container.getModules().size() + SCRIPT_WORK);
		try {
			for (PreExecutionContainerModule module : container.getModules()) {
				try {
					module.initialize();
					module.activate(new HeirarchicalProgressMonitor(monitor, 1));
				} catch (InitializationException e) {
					throw new ScriptExecutionException("Module " + module.getName() + " cannot be initialized", e);
				} catch (ActivationException e) {
					throw new ScriptExecutionException("Module " + module.getName() + " cannot be activated", e);
				}
			}
			logger.debug("Running " + container.getSessionId());
			container.getScript().execute(new HeirarchicalProgressMonitor(monitor, SCRIPT_WORK));
		} finally {
			monitor.done();
		}
	}
}
