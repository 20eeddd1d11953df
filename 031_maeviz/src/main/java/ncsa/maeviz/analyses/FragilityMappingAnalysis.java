/*
 * Wraps FragilityMappingTask as an Analysis. initialize passes five inputs from the inherited
 * parameter map to the task: features, fragilities, the fragility mapping and two Boolean flags.
 * execute runs the task, and getResults returns its datasets.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.FragilityMappingTask;

import org.eclipse.core.runtime.IProgressMonitor;

public class FragilityMappingAnalysis extends Analysis{
	public static final String ID = FragilityMappingAnalysis.class.getName();
	private FragilityMappingTask task = new FragilityMappingTask();
	@Override
	public void execute(IProgressMonitor monitor) {
        try {
			task.execute(monitor);
		} catch (TaskException e) {
			// The TaskException is wrapped without logging, so the cause's toString becomes the
			// message.
			throw new RuntimeException(e);
		}
	}

	public void initialize(IProgressMonitor monitor) {
		// All five keys are required. The include-found and include-null values must be Boolean
		// objects, or the casts throw ClassCastException.
		monitor.beginTask(Messages.getString("analyses.initializing"), 60);
		task.setFeatures((FeatureDataset)map.get("features").getActualValue());
		monitor.worked(10);
		task.setFragilities((FragilityDataset)map.get("fragilities").getActualValue());
		monitor.worked(10);
		task.setMapping((MappingDataset)map.get("fragility-mapping").getActualValue());
		monitor.worked(10);
		task.setIncludeFound((Boolean)map.get("include-found").getActualValue());
		monitor.worked(10);
		task.setIncludeNull((Boolean)map.get("include-null").getActualValue());
		monitor.worked(10);
	}

	public Map<String, Dataset> getResults() {
		return task.getResults();
	}
}
