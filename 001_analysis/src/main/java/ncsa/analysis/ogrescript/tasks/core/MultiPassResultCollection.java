/*
 * Puts one new, empty map of result maps into the script environment under RESULT_MAP_MAP, where
 * tasks that read the environment can find it by that name. Its keys are arbitrary objects, and
 * each value maps field labels to values.
 */
package ncsa.analysis.ogrescript.tasks.core;

import java.util.HashMap;
import java.util.Map;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class MultiPassResultCollection extends OgreScriptTask {
	private final Logger logger = Logger.getLogger(getClass());
	

	public static final String RESULT_MAP_MAP = "result-map-map";

	public MultiPassResultCollection() {

	}

	@Override
	protected void wrappedExecute(IProgressMonitor monitor)
			throws ScriptExecutionException {
		final Map<Object, Map<String, Object>> results =
			new HashMap<Object, Map<String, Object>>();
		try {
			// A failure here is only logged, so the task still completes and the entry is simply
			// absent.
			this.environment.addEntry(RESULT_MAP_MAP, results, true, true);
		} catch (EnvironmentAccessException e) {
			logger.error("Error adding map of result maps to the environment", e);
		}
	}

}
