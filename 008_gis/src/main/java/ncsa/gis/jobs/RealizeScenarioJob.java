/*
 * Realizes a scenario in a background job, using the scenario's dataset count as the progress
 * total.
 */
package ncsa.gis.jobs;

import ncsa.gis.Messages;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RealizeScenarioJob  extends Job{
	private final Logger logger = Logger.getLogger( this.getClass());
	private final Scenario scenario;

	public RealizeScenarioJob(Scenario scenario) {
		super (Messages.getString("RealizeScenarioJob.0")); //$NON-NLS-1$
		this.scenario = scenario;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// One work unit per dataset; for example, a scenario with 4 datasets gives a total of 4.
		monitor.beginTask(Messages.getString("RealizeScenarioJob.1"), this.scenario.getDataSetCount()); //$NON-NLS-1$
		this.scenario.realize();
		// All units are reported at once after realize returns, so the bar jumps from empty
		// straight to full.
		monitor.worked(this.scenario.getDataSetCount());
		monitor.done();
		return Status.OK_STATUS;
	}

}
