/*
 * Feeds a BridgeRetrofitTask from the analysis parameter map and runs it. initialize casts each
 * named parameter to the type its setter expects, execute runs the task and turns its checked
 * TaskException into an unchecked failure, and getResults returns the task's output. Seven
 * parameters are read without a null check, and the cost estimate is optional.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.AnalysisParameter;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.BridgeRetrofitTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BridgeRetrofitAnalysis extends Analysis {

	private final Logger logger = Logger.getLogger(getClass());

	public static final String ID = BridgeRetrofitAnalysis.class
	.getName();
	/**
	 * Created once per analysis, so the settings made in initialize are the ones execute uses.
	 */
	private BridgeRetrofitTask bridgeRetrofitTask;

	public BridgeRetrofitAnalysis() {
		bridgeRetrofitTask = new BridgeRetrofitTask();
	}

	/**
	 * A TaskException is logged at error level and rethrown wrapped in a RuntimeException, so
	 * callers do not mistake a failed run for a successful one.
	 */
	public void execute(IProgressMonitor monitor) {
		try {
			bridgeRetrofitTask.execute(monitor);
		} catch (TaskException e) {
			logger.error("Error executing bridge retrofit task.", e);
			throw new RuntimeException("Error executing bridge retrofit task.", e);
		}
	}

	public Map<String, Dataset> getResults() {
		return bridgeRetrofitTask.getResults();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		// Eight steps of 10 units each fill the total of 80. The optional last step still reports
		// its 10, so progress completes whether or not a cost estimate is given.
		monitor.beginTask(Messages.getString("BridgeRetrofitAnalysis.taskLabel"), 80); //$NON-NLS-1$

		bridgeRetrofitTask.setBridgeDataset((FeatureDataset) this.map.get("bridges").getActualValue());
		monitor.worked(10);
		bridgeRetrofitTask.setBridgeDamageRatios((TableDataset)this.map.get("damageratio").getActualValue());
		monitor.worked(10);
		bridgeRetrofitTask.setFragilityDataset((FragilityDataset) this.map.get("fragilities").getActualValue());
		monitor.worked(10);
		// This unchecked generic cast verifies only that the value is a Map. Wrong key or value
		// types surface later, inside the task.
		bridgeRetrofitTask.setFragilityKeyBridgeIDMap((Map<String, String>)this.map.get("bridgefragilitykeymap").getActualValue());
		monitor.worked(10);
		bridgeRetrofitTask.setFragilityMap((MappingDataset)this.map.get("fragility-mapping").getActualValue());
		monitor.worked(10);
		bridgeRetrofitTask.setHazardMap((RasterDataset)this.map.get("hazard").getActualValue());
		monitor.worked(10);
		bridgeRetrofitTask.setResultName((String) this.map.get("resultName").getActualValue());
		monitor.worked(10);

		// This parameter is looked up without a chained call, so an absent one gives null and the
		// task's cost dataset is simply left unset.
		AnalysisParameter param = this.map.get("bridgecostestimate");
		if (param != null) {
			bridgeRetrofitTask.setBridgeCostDataset((FeatureDataset)param.getActualValue());
		}
		monitor.worked(10);
	}

}
