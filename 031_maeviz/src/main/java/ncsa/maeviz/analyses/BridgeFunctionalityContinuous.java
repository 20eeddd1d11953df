/*
 * Uses the same three parameter keys as BridgeFunctionality but drives
 * ComputeBridgeFunctionalityContinuous. initialize casts and passes the bridges dataset, the
 * functionality table and the result name to the task, execute runs it with the caller's monitor,
 * and getResults hands back its output.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.ComputeBridgeFunctionalityContinuous;

import org.eclipse.core.runtime.IProgressMonitor;

public class BridgeFunctionalityContinuous extends Analysis {

	public static final String ID = BridgeFunctionalityContinuous.class.getName();

	/**
	 * A single task instance per analysis carries the inputs from initialize through to execute
	 * and getResults.
	 */
	ComputeBridgeFunctionalityContinuous computeBridgeFunctionalityCountinuous = new ComputeBridgeFunctionalityContinuous();

	public void execute(final IProgressMonitor monitor) {
		computeBridgeFunctionalityCountinuous.execute(monitor);
	}

	public Map<String, Dataset> getResults() {
		return computeBridgeFunctionalityCountinuous.getResults();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		// Three steps of 10 units each match the total of 30.
		monitor.beginTask(Messages.getString("analyses.initializing"), 30);
		computeBridgeFunctionalityCountinuous.setBridges((FeatureDataset) map.get("bridges")
				.getActualValue());
		monitor.worked(10);
		computeBridgeFunctionalityCountinuous.setFunctionality((TableDataset) map.get(
				"functionality").getActualValue());
		monitor.worked(10);
		computeBridgeFunctionalityCountinuous.setResultName((String) map.get("resultName")
				.getActualValue());
		monitor.worked(10);
	}
}
