/*
 * Runs a FeatureIntersectTask on two feature datasets as an Analysis. initialize copies "dataset1"
 * and "dataset2" from the inherited parameter map into the task. execute runs the task, and
 * getResults returns the task's results.
 */
package ncsa.gis.analysis.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.tasks.FeatureIntersectTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Used to run a call to the FeatureIntersectTask
 *
 */
public class FeatureIntersect extends Analysis 
{
	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = FeatureIntersect.class.getName();

	private FeatureIntersectTask task;

	public FeatureIntersect()
	{
		// Built once per analysis, so initialize, execute and getResults all act on the same task.
		task = new FeatureIntersectTask();
	}
	@Override
	public void initialize(IProgressMonitor monitor)
	{
		monitor.beginTask("Initializing", 30);

		task.setDataset1((FeatureDataset)map.get("dataset1").getActualValue());
		monitor.worked(10);

		task.setDataset2((FeatureDataset)map.get("dataset2").getActualValue());
		monitor.worked(10);

		monitor.done();		
	}

	@Override
	public void execute(IProgressMonitor progressMonitor) 
	{
		try {
			task.execute(progressMonitor);
		} catch (TaskException e) {
			// The exception is only logged, so execute returns normally and callers get no
			// exception.
			logger.error("Failed the task", e);
		}
	}

	@Override
	public Map<String, Dataset> getResults() 
	{
		return task.getResults();
	}
}
