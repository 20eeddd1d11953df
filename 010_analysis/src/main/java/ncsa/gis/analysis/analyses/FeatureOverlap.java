/*
 * Runs a FeatureOverlapTask as an Analysis. initialize passes a boundary dataset and an input
 * dataset from the inherited parameter map to the task. execute runs the task, and getResults
 * returns its results.
 */
package ncsa.gis.analysis.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.tasks.FeatureOverlapTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Analysis designed to find feature overlap
 *
 */
public class FeatureOverlap extends Analysis 
{
	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = FeatureOverlap.class.getName();

	private FeatureOverlapTask task;

	public FeatureOverlap()
	{
		task = new FeatureOverlapTask();
	}

	@Override
	public void initialize(IProgressMonitor monitor)
	{
		monitor.beginTask(Messages.getString("FeatureOverlap.Initializing"),30); //$NON-NLS-1$

		// The keys are the literal strings "PARAM_BOUNDARY" and "PARAM_INPUT", so the parameter
		// map must use those exact names.
		task.setBoundaryDataset((FeatureDataset)map.get("PARAM_BOUNDARY").getActualValue());
		monitor.worked(10);

		task.setInputDataset((FeatureDataset)map.get("PARAM_INPUT").getActualValue());
		monitor.worked(10);

		monitor.done();		
	}

	@Override
	public void execute(IProgressMonitor progressMonitor) 
	{
		try {
			task.execute(progressMonitor);
		} catch (TaskException e) {
			// The failure is only logged, so execute still returns normally when the task fails.
			logger.error("Failed the task", e); //$NON-NLS-1$
		}
	}

	@Override
	public Map<String, Dataset> getResults() 
	{
		return task.getResults();
	}
}
