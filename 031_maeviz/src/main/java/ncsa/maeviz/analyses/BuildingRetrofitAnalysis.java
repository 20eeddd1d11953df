/*
 * Configures and runs a BuildingRetrofitTask through the Analysis interface. initialize copies
 * these inputs from the inherited parameter map into the task: damage ratios, buildings,
 * fragilities, a fragility-key-to-building-ID map, the fragility mapping, hazard datasets, the
 * result name and the damage method, plus optional liquefaction and cost estimate inputs. execute
 * runs the task and converts a TaskException into an unchecked exception after logging it.
 * getResults returns the task's datasets.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.AnalysisParameter;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.BuildingRetrofitTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BuildingRetrofitAnalysis extends Analysis{
	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = BuildingRetrofitAnalysis.class.getName();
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
		// Ten steps of 10 units match the declared total of 100. The optional steps report their
		// 10 units even when skipped, so a complete run reaches 100.
		monitor.beginTask(Messages.getString("BuildingRetrofitAnalysis.initializing"),
				100);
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
		// Because of type erasure this cast to Map<String, String> is unchecked. A map with other
		// key or value types passes here and only fails where its entries are used.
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
		// Liquefaction is optional. It is set only when the key is present and its value is a
		// FeatureDataset, so any other value is ignored instead of causing a ClassCastException.
		if (map.containsKey("liquefaction") && map.get("liquefaction").getActualValue() instanceof FeatureDataset) {
			buildingRetrofitTask
					.setLiquefactionDataset((FeatureDataset) map.get(
							"liquefaction").getActualValue());
		}
		monitor.worked(10);
		buildingRetrofitTask.setResultName((String) map.get("resultName")
				.getActualValue());
		monitor.worked(10);
		// Unlike the other keys, buildingcostestimate may be absent: a null parameter skips the
		// setter.
		AnalysisParameter parameter = map.get("buildingcostestimate");
		if(parameter != null) {
			buildingRetrofitTask.setBuildingCostDataset((FeatureDataset) parameter.getActualValue());
		}
		monitor.worked(10);
		buildingRetrofitTask.setDamageMethod((String)map.get("damagemethod").getActualValue());
		monitor.worked(10);
	}

	public Map<String, Dataset> getResults() {
		return buildingRetrofitTask.getResults();
	}
}
