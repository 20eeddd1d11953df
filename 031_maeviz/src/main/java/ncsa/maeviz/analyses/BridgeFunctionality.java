/*
 * Adapts ComputeBridgeFunctionality to the Analysis lifecycle. initialize moves the bridges
 * feature dataset, the functionality table and the result name from the parameter map into the
 * task, execute runs it, and getResults returns what it produced.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.ComputeBridgeFunctionality;

import org.eclipse.core.runtime.IProgressMonitor;

public class BridgeFunctionality extends Analysis {

	public static final String ID = BridgeFunctionality.class.getName();

	/**
	 * The task is created with the analysis, so the same object receives the inputs in initialize
	 * and is later asked for results.
	 */
	ComputeBridgeFunctionality computeBridgeFunctionality = new ComputeBridgeFunctionality();

	public void execute(final IProgressMonitor monitor) {
		computeBridgeFunctionality.execute(monitor);
	}

	public Map<String, Dataset> getResults() {
		return computeBridgeFunctionality.getResults();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		// Three steps of 10 units each match the total of 30.
		monitor.beginTask(Messages.getString("analyses.initializing"), 30);
		computeBridgeFunctionality.setBridges((FeatureDataset) map.get("bridges")
				.getActualValue());
		monitor.worked(10);
		computeBridgeFunctionality.setFunctionality((TableDataset) map.get(
				"functionality").getActualValue());
		monitor.worked(10);
		computeBridgeFunctionality.setResultName((String) map.get("resultName")
				.getActualValue());
		monitor.worked(10);
	}
}
