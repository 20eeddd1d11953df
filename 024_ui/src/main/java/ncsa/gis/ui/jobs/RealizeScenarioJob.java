/*
 * Background job that realizes a Scenario and reports the scenario's dataset count as the total
 * amount of work.
 */
package ncsa.gis.ui.jobs;

import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Cause a Scenario to realize at a later time.
 *
 */
public class RealizeScenarioJob extends Job
{
    final private Logger logger = Logger.getLogger(this.getClass());
    private final Scenario scenario;
    
    public RealizeScenarioJob(Scenario scenario)
    {
        super(Messages.getString("RealizeScenarioJob.realizingScenario"));
        this.scenario = scenario;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor)
    {
        monitor.beginTask(Messages.getString("RealizeScenarioJob.readingDatasets"), 
                scenario.getDataSetCount());
        
        scenario.realize ();
        
        // realize gives no per-dataset progress, so all the work is reported in one step after it
        // returns; for a scenario of 5 datasets the monitor jumps from 0 to 5.
        monitor.worked(scenario.getDataSetCount());
        monitor.done ();
        
        return Status.OK_STATUS;
    }
}
