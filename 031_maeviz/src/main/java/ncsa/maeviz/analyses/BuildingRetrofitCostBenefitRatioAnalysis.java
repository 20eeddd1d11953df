/*
 * Wraps BuildingRetrofitCostBenefitRatioTask as an Analysis. initialize hands the task four inputs
 * from the inherited parameter map: the lossPre and lossPost feature datasets, the retrofit cost
 * table and the result name. execute runs the task, and getResults returns its datasets.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.BuildingRetrofitCostBenefitRatioTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class  BuildingRetrofitCostBenefitRatioAnalysis extends Analysis{
	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = BuildingRetrofitCostBenefitRatioAnalysis.class.getName();
	
	private BuildingRetrofitCostBenefitRatioTask task = new BuildingRetrofitCostBenefitRatioTask();
	@Override
	public void execute(IProgressMonitor monitor) {
		// A TaskException is logged at debug level and rethrown unchecked, so callers see the
		// failure.
		try {
			task.execute(monitor);
		} catch (TaskException e) {
			logger.debug("Error executing Building Retrofit Cost-Benefit Ratio Analysis: ", e);
			// Only the cause is passed, so the message of the RuntimeException is the cause's
			// toString.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public Map<String, Dataset> getResults() {
		return task.getResults();
	}
	
	@Override						
	public void initialize(IProgressMonitor monitor) {
		// Four steps of 10 units match the declared total of 40. All four keys are required and
		// are cast without a type check.
		monitor.beginTask(Messages.getString("BuildingRetrofitCostBenefitRatioAnalysis.Initializing"), 40);
		task.setLossPre((FeatureDataset)map.get("lossPre").getActualValue());
		monitor.worked(10);
		task.setLossPost((FeatureDataset)map.get("lossPost").getActualValue());
		monitor.worked(10);
		task.setBuildingRetrofitCostData((TableDataset)map.get("buildingRetrofitCostData").getActualValue());
		monitor.worked(10);
		task.setResultName((String)map.get("resultName").getActualValue());
		monitor.worked(10);
	}
	
}
