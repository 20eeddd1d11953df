/*
 * Wraps BuildingRepairCostTask as an Analysis. initialize passes three inputs from the inherited
 * parameter map to the task: the building damage features, the repair cost table and the result
 * name. execute runs the task, and getResults returns the task's datasets.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.BuildingRepairCostTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BuildingRepairCostAnalysis extends Analysis{
	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = BuildingRepairCostAnalysis.class.getName();
	private BuildingRepairCostTask bldgRepairCost = new BuildingRepairCostTask();

	@Override
	public void execute(IProgressMonitor monitor) {
		// A TaskException is logged and rethrown unchecked, so execute does not return normally
		// on failure.
		try {
			bldgRepairCost.execute(monitor);
		} catch (TaskException e) {
			logger.error("Error executing Building Repair Cost Analysis: ", e);
			throw new RuntimeException("Error executing Building Repair Cost Analysis", e);
		}
	}

	public void initialize(IProgressMonitor monitor) {
		// Three steps of 10 units make up the declared total of 30. All three keys are required,
		// because getActualValue is called on each map.get result with no null check.
		monitor.beginTask(Messages.getString("BuildingRepairCostAnalysis.Initializing"), 30);
		bldgRepairCost.setBuildingDamage((FeatureDataset)map.get("buildingdamage").getActualValue());
		monitor.worked(10);
		bldgRepairCost.setRepairCostData((TableDataset)map.get("buildingcostdata").getActualValue());
		monitor.worked(10);
		bldgRepairCost.setResultName((String)map.get("resultName").getActualValue());
		monitor.worked(10);
	}
	
	public Map<String,Dataset> getResults() {
		return bldgRepairCost.getResults();
	}
}
