/*
 * Task whose execute only logs a debug message; it ignores the monitor and produces no results.
 */
package ncsa.gis.analysis.tasks;

import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class TestTask implements Task {

	private final Logger logger = Logger.getLogger(getClass());
	
	public void execute(IProgressMonitor monitor) {
		logger.debug("Executing...");
	}

}
