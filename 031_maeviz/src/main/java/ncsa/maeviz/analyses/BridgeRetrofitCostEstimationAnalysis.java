/*
 * Runs a BridgeRetrofitCostEstimationTask as an Analysis. initialize gives the task a bridge
 * feature dataset, a retrofit cost table and a result name from the parameter map, execute runs it
 * and converts a TaskException into a RuntimeException, and getResults returns the task's output.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.BridgeRetrofitCostEstimationTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BridgeRetrofitCostEstimationAnalysis extends Analysis {

	private final Logger logger = Logger.getLogger(getClass());

	public static final String ID = BridgeRetrofitCostEstimationAnalysis.class.getName();
	/**
	 * Created in the constructor. initialize configures it, and the following execute and
	 * getResults act on that same instance.
	 */
	private BridgeRetrofitCostEstimationTask bridgeRetorfitCostEstimator;

	public BridgeRetrofitCostEstimationAnalysis() {
		bridgeRetorfitCostEstimator = new BridgeRetrofitCostEstimationTask();
	}
	
	/**
	 * A TaskException is logged at error level and rethrown as an unchecked exception, so a
	 * failed estimation is not reported as success.
	 */
	public void execute(IProgressMonitor monitor) {
		try {
			bridgeRetorfitCostEstimator.execute(monitor);
		} catch (TaskException e) {
			logger.error("Error executing Bridge Retrofit Cost Estimation Analysis: ", e);
			throw new RuntimeException(e);
		}
	}

	public Map<String, Dataset> getResults() {
		return bridgeRetorfitCostEstimator.getResults();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		// Three steps of 10 units each match the total of 30.
		monitor.beginTask(Messages.getString("BridgeRetrofitCostEstimationAnalysis.Initializing"), 30); //$NON-NLS-1$
		
		// The key here is bridge, singular, unlike the bridges key used by BridgeDamage and
		// BridgeRetrofitAnalysis, so the parameter set must use this exact name.
		bridgeRetorfitCostEstimator.setBridges((FeatureDataset) map.get("bridge").getActualValue());
		monitor.worked(10);
		
		bridgeRetorfitCostEstimator.setBridgeRetrofitCostData((TableDataset) map.get("bridgeRetrofitCostData").getActualValue());
		monitor.worked(10);
		bridgeRetorfitCostEstimator.setResultName((String) map.get("resultName").getActualValue());
		monitor.worked(10);

	}
}
