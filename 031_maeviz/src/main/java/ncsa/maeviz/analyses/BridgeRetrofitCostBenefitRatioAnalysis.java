/*
 * Runs a BridgeRetrofitCostBenefitRatioTask as an Analysis. initialize passes two loss feature
 * datasets, a retrofit cost table and a result name to the task, execute runs it and rethrows any
 * TaskException unchecked, and getResults returns the task's output map.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.BridgeRetrofitCostBenefitRatioTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BridgeRetrofitCostBenefitRatioAnalysis extends Analysis {

	private final Logger logger = Logger.getLogger(getClass());

	public static final String ID = BridgeRetrofitCostBenefitRatioAnalysis.class.getName();
	/**
	 * A single task instance carries the inputs from initialize into execute and getResults.
	 */
	private BridgeRetrofitCostBenefitRatioTask task;

	public BridgeRetrofitCostBenefitRatioAnalysis() {
		task = new BridgeRetrofitCostBenefitRatioTask();
	}
	
	/**
	 * A TaskException is logged at error level and rethrown unchecked, so a failed run is not
	 * reported as success.
	 */
	public void execute(IProgressMonitor monitor) {
		try {
			task.execute(monitor);
		} catch (TaskException e) {
			logger.error("Error executing Bridge Retrofit Cost-Benefit Ratio Analysis: ", e);
			throw new RuntimeException(e);
		}
	}

	public Map<String, Dataset> getResults() {
		return task.getResults();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		// The task label is a literal string here, not a Messages lookup. Four steps of 10 units
		// each match the total of 40.
		monitor.beginTask("Initializing Bridge Retrofit Cost Estimation", 40);
		// The two loss inputs go through separate setters under the keys lossPre and lossPost, so
		// swapping the parameters swaps them in the task.
		task.setLossPre((FeatureDataset) map.get("lossPre").getActualValue());
		monitor.worked(10);

		task.setLossPost((FeatureDataset) map.get("lossPost").getActualValue());
		monitor.worked(10);
		
		task.setBridgeRetrofitCostData((TableDataset) map.get("bridgeRetrofitCostData").getActualValue());
		monitor.worked(10);
		task.setResultName((String) map.get("resultName").getActualValue());
		monitor.worked(10);
	}

}
