/*
 * Runs a scenario's realize step as a background job named from the message bundle, returning OK
 * once realize returns.
 */
package ncsa.gis.analysis.ui.jobs;

import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RealizeScenarioJob extends Job {
	private final Logger logger = Logger.getLogger(getClass());
	private final Scenario scenario;

	public RealizeScenarioJob(Scenario scenario) {
		super(Messages.getString("RealizeScenarioJob.realizingScenario")); //$NON-NLS-1$
		this.scenario = scenario;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		scenario.realize();
		// No progress is reported while realize runs; the monitor is only marked done afterwards,
		// and an exception from realize skips this and leaves the run method.
		monitor.done();
		return Status.OK_STATUS;
	}

}
