/*
 * Wraps a FakeBridgeMakerTask so it can run as an Analysis. initialize passes the feature dataset
 * and the "nonsense" string from the inherited parameter map to the task. execute runs the task,
 * and getResults returns what it produced. initialize must come before execute.
 */
package ncsa.gis.analysis.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.tasks.FakeBridgeMakerTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.types.Analysis;

import org.eclipse.core.runtime.IProgressMonitor;

public class FakeBridgeMaker extends Analysis
{
	public static final String PARAM_DATASET = "dataset"; //$NON-NLS-1$
	public static final String PARAM_NONSENSE = "nonsense"; //$NON-NLS-1$
	
	public static final String ID = FakeBridgeMaker.class.getName();
	
	/**
	 * Replaceable through setTask, but a replacement gets no inputs until initialize runs again.
	 */
	private FakeBridgeMakerTask task = new FakeBridgeMakerTask();
	
	@Override
	public void initialize(IProgressMonitor monitor) 
	{
		monitor.beginTask(Messages.getString("FakeBridgeMaker.initializing"), 30); //$NON-NLS-1$
		
		task.setDataset((FeatureDataset) map.get(PARAM_DATASET).getActualValue());
		task.setNonsense((String) map.get(PARAM_NONSENSE).getActualValue());
		
		monitor.worked(10);
		
		monitor.done();
	}

	@Override
	public void execute(IProgressMonitor monitor) {
		// Anything thrown by the task reaches the caller unchanged.
		task.execute(monitor);
	}

	@Override
	public Map<String, Dataset> getResults() 
	{
		return task.getResults();
	}

	public FakeBridgeMakerTask getTask() {
		return task;
	}

	public void setTask(FakeBridgeMakerTask task) {
		this.task = task;
	}

	@Override
	public String getName() 
	{
		return Messages.getString("FakeBridgeMaker.name"); //$NON-NLS-1$
	}
}
