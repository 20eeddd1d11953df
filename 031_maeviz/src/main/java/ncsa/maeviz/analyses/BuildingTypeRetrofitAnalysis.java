/*
 * Adapts BuildingTypeRetrofitTask to the Analysis framework. initialize passes these inputs from
 * the inherited parameter map: damage ratios, buildings, fragilities, a
 * fragility-key-to-building-ID map, the fragility mapping, hazard datasets, liquefaction, the
 * result name and a field name. execute runs the task and rethrows a TaskException as unchecked
 * after logging it. getResults returns the task's datasets.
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
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.BuildingTypeRetrofitTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class BuildingTypeRetrofitAnalysis extends Analysis {
	private final Logger logger = Logger.getLogger(getClass());
	public static final String ID = BuildingTypeRetrofitAnalysis.class
			.getName();
	private BuildingTypeRetrofitTask buildingTypeRetrofitTask = new BuildingTypeRetrofitTask();
	@Override
	public void execute(IProgressMonitor monitor) {
		try {
			buildingTypeRetrofitTask.execute(monitor);
		} catch (TaskException e) {
			logger.error("Error executing building retrofit analysis.", e);
			// Only the cause is wrapped, so the rethrown exception's message comes from the
			// cause's toString.
			throw new RuntimeException(e);
		}
	}

	public void initialize(IProgressMonitor monitor) {
		// Eight steps of 10 units make up the declared 80.
		monitor.beginTask(Messages
				.getString("BuildingTypeRetrofitAnalysis.Initializing"), 80);
		buildingTypeRetrofitTask
				.setBuildingDamageRatios((TableDataset) map.get("damageratio")
						.getActualValue());
		monitor.worked(10);
		buildingTypeRetrofitTask
				.setBuildingDataset((FeatureDataset) map.get("buildings")
						.getActualValue());
		monitor.worked(10);
		buildingTypeRetrofitTask
				.setFragilityDataset((FragilityDataset) map.get("fragilities")
						.getActualValue());
		monitor.worked(10);
		buildingTypeRetrofitTask
				.setFragilityKeyBuildingIDMap((Map<String, String>) map.get(
						"buildingfragilitykeymap").getActualValue());
		monitor.worked(10);
		buildingTypeRetrofitTask
				.setFragilityMapping((MappingDataset) map.get(
						"fragility-mapping").getActualValue());
		monitor.worked(10);
		buildingTypeRetrofitTask.setHazardDatasets((Dataset[]) map.get(
				"hazard").getActualValue());
		monitor.worked(10);
		// Unlike the other retrofit analyses, liquefaction here is required and must be a
		// RasterDataset, or the cast throws ClassCastException.
		buildingTypeRetrofitTask
				.setLiquefactionDataset((RasterDataset) map.get(
						"liquefaction").getActualValue());
		monitor.worked(10);
		buildingTypeRetrofitTask.setResultName((String) map.get("resultName")
				.getActualValue());
		monitor.worked(10);

		// The field name is set after the last progress step, so it adds nothing to the 80 units.
		buildingTypeRetrofitTask.setFieldName((String) map.get("fieldname")
				.getActualValue());
	}

	public Map<String, Dataset> getResults() {
		return buildingTypeRetrofitTask.getResults();
	}
}
