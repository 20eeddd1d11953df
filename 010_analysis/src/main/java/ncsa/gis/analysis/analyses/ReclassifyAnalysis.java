/*
 * Runs a ReclassifyTask as an Analysis. initialize passes a feature dataset, a mapping dataset and
 * two Boolean flags from the inherited parameter map to the task. execute runs the task, and
 * getResults returns the task's results.
 */
package ncsa.gis.analysis.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.tasks.ReclassifyTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;

import org.eclipse.core.runtime.IProgressMonitor;

public class ReclassifyAnalysis extends Analysis
{
	public static final String ID = ReclassifyAnalysis.class.getName();
	
	private ReclassifyTask task;
	
	public ReclassifyAnalysis()
	{
		task = new ReclassifyTask();
	}
	
	@Override
	public void execute(IProgressMonitor progressMonitor) 
	{
		try {
			task.execute(progressMonitor);
		} catch (TaskException e) {
			// The checked TaskException is wrapped in an unchecked exception without being logged,
			// so callers of execute see a RuntimeException whose cause is the task's error.
			throw new RuntimeException(e);
		}
	}

	@Override
	public Map<String, Dataset> getResults() {
		return task.getResults();
	}

	@Override
	public void initialize(IProgressMonitor progressMonitor) 
	{
		// The monitor is given forty units, ten for each of the four parameters.
		progressMonitor.beginTask(Messages.getString("analyses.initializing"), 40);
		
		task.setFeatures((FeatureDataset) map.get("features").getActualValue());
		progressMonitor.worked(10);
		
		task.setMapping((MappingDataset) map.get("reclassify-mapping").getActualValue());
		progressMonitor.worked(10);
		
		task.setIncludeFound((Boolean) map.get("include-found").getActualValue());
		progressMonitor.worked(10);
		
		task.setIncludeNull((Boolean) map.get("include-null").getActualValue());
		progressMonitor.worked(10);
	}

}
