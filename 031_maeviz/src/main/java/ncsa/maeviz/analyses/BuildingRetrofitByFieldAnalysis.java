/*
 * Runs a BuildingRetrofitTask through the Analysis interface with the same inputs as the general
 * retrofit analysis, except that no damage method is set and the building cost estimate is
 * required. initialize fills the task from the inherited parameter map, execute runs it and
 * converts a TaskException into an unchecked exception after logging, and getResults returns the
 * task's datasets.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.BuildingRetrofitTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BuildingRetrofitByFieldAnalysis extends Analysis{
	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = BuildingRetrofitByFieldAnalysis.class.getName();
	private BuildingRetrofitTask buildingRetrofitTask = new BuildingRetrofitTask();
	@Override
	public void execute(IProgressMonitor monitor) {
        try {
			buildingRetrofitTask.execute(monitor);
		} catch (TaskException e) {
			logger.error("Error executing building retrofit analysis.", e);
			throw new RuntimeException("Error executing building retrofit analysis.", e);
		}
	}

	public void initialize(IProgressMonitor monitor) {
		// Nine steps of 10 units give the declared total of 90.
		monitor.beginTask(Messages.getString("BuildingRetrofitByFieldAnalysis.Initializing"),
				90);
		buildingRetrofitTask
				.setBuildingDamageRatios((TableDataset) map.get("damageratio")
						.getActualValue());
		monitor.worked(10);
		buildingRetrofitTask
				.setBuildingDataset((FeatureDataset) map.get("buildings")
						.getActualValue());
		monitor.worked(10);
		buildingRetrofitTask
				.setFragilityDataset((FragilityDataset) map.get("fragilities")
						.getActualValue());
		monitor.worked(10);
		buildingRetrofitTask.setFragilityKeyBuildingIDMap((Map<String, String>) map
				.get("buildingfragilitykeymap").getActualValue());
		monitor.worked(10);
		buildingRetrofitTask
				.setFragilityMapping((MappingDataset) map
						.get("fragility-mapping").getActualValue());
		monitor.worked(10);
		buildingRetrofitTask.setHazardDatasets((Dataset[]) map.get("hazard")
				.getActualValue());
		monitor.worked(10);
		// Liquefaction is set only when its key exists and its value is a FeatureDataset;
		// otherwise it is skipped, and its 10 units are still reported.
		if (map.containsKey("liquefaction") && map.get("liquefaction").getActualValue() instanceof FeatureDataset) {
			buildingRetrofitTask
					.setLiquefactionDataset((FeatureDataset) map.get(
							"liquefaction").getActualValue());
		}
		monitor.worked(10);
		buildingRetrofitTask.setResultName((String) map.get("resultName")
				.getActualValue());
		monitor.worked(10);
		// The building cost estimate is read with no presence check, so a missing
		// buildingcostestimate parameter makes this step throw.
		buildingRetrofitTask.setBuildingCostDataset((FeatureDataset) map.get("buildingcostestimate")
				.getActualValue());
		monitor.worked(10);
	}

	public Map<String, Dataset> getResults() {
		return buildingRetrofitTask.getResults();
	}
}
