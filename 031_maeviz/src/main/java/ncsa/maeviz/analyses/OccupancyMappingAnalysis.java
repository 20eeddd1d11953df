/*
 * Adapts an occupancy mapping task to the analysis interface. initialize feeds it a feature
 * dataset, an occupancy mapping and two boolean switches read from the inherited parameter map.
 * execute runs the task and getResults returns the task's results.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.OccupancyMappingTask;

import org.eclipse.core.runtime.IProgressMonitor;

public class OccupancyMappingAnalysis extends Analysis {
	public static final String ID = OccupancyMappingAnalysis.class.getName();
	private OccupancyMappingTask task;
	
	public OccupancyMappingAnalysis() {
		task = new OccupancyMappingTask();
	}
	
	@Override
	public void execute(IProgressMonitor monitor) {
		try {
			task.execute(monitor);
		} catch (TaskException e) {
			// Failures are wrapped in an unchecked exception instead of being logged, so the
			// caller's run stops with the task error as its cause.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public Map<String, Dataset> getResults() {
		return task.getResults();
	}
	
	@Override
	public void initialize(IProgressMonitor monitor) {
		// The task label comes from the message bundle, so a missing key shows as the marked key.
		monitor.beginTask(Messages.getString("analyses.initializing"), 50);
		// features
		task.setFeatures((FeatureDataset)map.get("features").getActualValue());
		monitor.worked(10);
		// mapping
		task.setMapping((MappingDataset)map.get("occ-mapping").getActualValue());
		monitor.worked(10);
		// include found
		task.setIncludeFound((Boolean)map.get("include-found").getActualValue());
		monitor.worked(10);
		// include null
		task.setIncludeNull((Boolean)map.get("include-null").getActualValue());
		monitor.worked(10);
	}
}
