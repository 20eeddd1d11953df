package ncsa.analysis.elf.tasks;

import ncsa.analysis.events.AnalysisMessageEvent;
import ncsa.tools.elf.core.types.ElfContainerScript;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;

/**
 * Base of the tasks of analyses. The messages a task reports through error, warning and info are
 * logged and raised as AnalysisMessageEvents keyed by the session id of the script that runs the
 * task, so that they reach the use case whose analysis it is.
 */
public abstract class AnalysisBaseTask extends OgreScriptTask {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * @return the session id of the container script running this task, or null outside one
	 */
	protected String getSessionId() {
		Object container = script == null ? null : script.getContainerScript();
		if (container instanceof ElfContainerScript)
			return ((ElfContainerScript) container).getSessionId();
		return null;
	}

	/**
	 * Reports an error; the throwable, if any, goes with it as its payload.
	 */
	protected void error(String message, Throwable t) {
		logger.error(message, t);
		AnalysisMessageEvent.error(getSessionId(), message, t);
	}

	protected void warning(String message) {
		logger.warn(message);
		AnalysisMessageEvent.warning(getSessionId(), message);
	}

	/**
	 * Reports a piece of information, with an optional payload (details).
	 */
	protected void info(String message, String payload) {
		logger.info(message);
		AnalysisMessageEvent.info(getSessionId(), message, payload);
	}
}
