package ncsa.analysis.modules;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.ExecutableListener;
import ncsa.analysis.State;
import ncsa.tools.elf.core.PreExecutionContainerModule;
import ncsa.tools.elf.core.exceptions.ActivationException;
import ncsa.tools.elf.core.exceptions.InitializationException;
import ncsa.tools.elf.osgi.CoreActivator;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Plugin;

/**
 * Module for performing an analysis. Notifies its listeners when the
 * analysis is done or has failed.
 * 
 */
public class AnalysisModule extends PreExecutionContainerModule {
	final private Logger logger = Logger.getLogger(this.getClass());

	public static final String ID = AnalysisModule.class.getName();

	public static final String TAG_SELF = "analysis-module";

	public static final String NAME = "AnalysisModule";

	/**
	 * This field is private and never reassigned here, so getTotalWorked always returns 1.
	 */
	private int totalWorked = 1;

	private List<ExecutableListener> listeners = new LinkedList<ExecutableListener>();


	/**
	 * @return the totalWorked
	 */
	protected int getTotalWorked() {
		return totalWorked;
	}

	@Override
	/**
	 * Reports one unit of work to the monitor.
	 */
	protected void wrappedActivate(IProgressMonitor monitor) throws ActivationException {
		// Each activation reports exactly one unit to the monitor.
		monitor.worked(1);
	}

	@Override
	protected String getModuleName() {
		return NAME;
	}

	@Override
	public void initialize() throws InitializationException {
		// no initialization
	}

	@Override
	public Element asElement() {
		// The element holds only the tag name, so initializeFromElement has nothing to read back.
		return new DefaultElement(TAG_SELF);
	}

	@Override
	public void initializeFromElement(Element element) {
		// no initialization
	}

	@Override
	public Plugin getPlugin() {
		return CoreActivator.getDefault();
	}

	/**
	 * @param listeners
	 *            the listeners to set
	 */
	public void setListeners(List<ExecutableListener> listeners) {
		// The list is stored as given. Later changes made through the caller's reference affect
		// who done and failed notify.
		this.listeners = listeners;
	}


	/**
	 * Called by the executing script to allow the parent analysis to process
	 * the newly generated URIs. Calls all listeners.
	 * 
	 * @param analysis
	 *            A description of the analysis -- it's identifier.
	 * @param uris
	 *            List of URIs. One URI per process that is completed.
	 */
	public void done(String analysis, List<URI> uris) {
		logger.debug("Calling done: " + uris);
		// Listeners are called in list order. An exception from one listener stops the remaining
		// ones from being called.
		for (ExecutableListener listener : listeners) {
			listener.analysisDone(analysis, uris);
		}
	}

	/**
	 * Called by the script when something went wrong. Notifies all listeners
	 * of the failed state.
	 * 
	 * @param analysis
	 */
	public void failed(String analysis) {
		logger.debug("Calling failed");
		for (ExecutableListener listener : listeners) {
			// Every listener gets State.FAILED, and no URIs are passed on failure.
			listener.analysisStateChange(analysis, State.FAILED);
		}
	}
}
