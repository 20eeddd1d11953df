/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.core;

import ncsa.tools.elf.core.exceptions.ActivationException;
import ncsa.tools.elf.core.exceptions.InitializationException;

import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Plugin;

/**
 * A module of a container script (see ElfContainerScript): before the script runs it is initialized
 * and activated, and the script's tasks can then reach it by name.
 */
public abstract class PreExecutionContainerModule {

	public abstract void initialize() throws InitializationException;

	/**
	 * Activates the module before its script runs: the monitor is begun with getTotalWorked() and
	 * done afterwards.
	 */
	public void activate(IProgressMonitor monitor) throws ActivationException {
		monitor.beginTask(getModuleName(), getTotalWorked());
		try {
			wrappedActivate(monitor);
		} finally {
			monitor.done();
		}
	}

	protected abstract void wrappedActivate(IProgressMonitor monitor) throws ActivationException;

	/**
	 * @return the work of activating the module
	 */
	protected int getTotalWorked() {
		return 1;
	}

	/**
	 * @return the name tasks find the module by
	 */
	public String getName() {
		return getModuleName();
	}

	protected abstract String getModuleName();

	public abstract Element asElement();

	public abstract void initializeFromElement(Element element);

	public abstract Plugin getPlugin();
}
