/*
 * Delegates bridge repair cost computation to ComputeBridgeRepairCost. initialize reads a bridge
 * feature dataset, a cost table and a result name from the parameter map into the task, execute
 * runs it, and getResults returns its output map, so initialize must come first.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.ComputeBridgeRepairCost;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BridgeRepairCost extends Analysis {

	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String ID = BridgeRepairCost.class.getName();
	/**
	 * Created in the constructor and reused for every later call on this analysis.
	 */
	private ComputeBridgeRepairCost computeBridgeRepairCost;

	public BridgeRepairCost() {
		computeBridgeRepairCost = new ComputeBridgeRepairCost();
	}

	public void execute(final IProgressMonitor monitor) {
		computeBridgeRepairCost.execute(monitor);
	}

	public Map<String, Dataset> getResults() {
		return computeBridgeRepairCost.getResults();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		logger.debug("Initialize");
		// Three steps of 10 units each match the total of 30.
		monitor.beginTask(Messages.getString("analyses.initializing"), 30);
		// The task's bridge dataset comes from the parameter keyed bridgeFunctResults, not bridges
		// as in the other bridge analyses.
		computeBridgeRepairCost.setBridges((FeatureDataset) map.get("bridgeFunctResults").getActualValue());
		monitor.worked(10);
		computeBridgeRepairCost.setBridgeCostData((TableDataset) map.get("bridgeCostData").getActualValue());
		monitor.worked(10);
		computeBridgeRepairCost.setResultName((String) map.get("resultName").getActualValue());
		monitor.worked(10);
	}
}
