/*
 * Feeds ComputeBuildingEconomicLoss from the parameter map and runs it. initialize always sets the
 * building damage dataset, the occupancy multiplier table and the result name, and sets the
 * nonstructural damage dataset and occupancy mapping only when they are supplied. execute and
 * getResults then delegate to the same task.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.NullDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.legacy.tasks.ComputeBuildingEconomicLoss;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildingEconomicLoss extends Analysis {

	private ComputeBuildingEconomicLoss computeBuildingEconomicLoss;

	public static final String ID = BuildingEconomicLoss.class.getName();

	public BuildingEconomicLoss() {
		computeBuildingEconomicLoss = new ComputeBuildingEconomicLoss();
	}

	public void execute(final IProgressMonitor monitor) {
		computeBuildingEconomicLoss.execute(monitor);
	}

	public Map<String, Dataset> getResults() {
		return computeBuildingEconomicLoss.getResults();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		// Five steps of 10 units each match the total of 50, and skipped optional inputs still
		// report their units.
		monitor.beginTask(Messages.getString("analyses.initializing"), 50); //$NON-NLS-1$
		computeBuildingEconomicLoss.setBuildingDamage((FeatureDataset) map.get(
				"buildingdamage").getActualValue());
		monitor.worked(10);
		// The nonstructural damage input is optional: a missing key or a NullDataset value skips
		// the setter.
		if (map.containsKey("buildingnsdamage")
				&& !(map.get("buildingnsdamage").getActualValue() instanceof NullDataset)) {
			computeBuildingEconomicLoss
					.setBuildingNSDamage((FeatureDataset) map.get(
							"buildingnsdamage").getActualValue());
		}
		monitor.worked(10);
		computeBuildingEconomicLoss
				.setBuildingOccupancyMultipliers((TableDataset) map.get(
						"buildingoccmulti").getActualValue());
		monitor.worked(10);
		// The occupancy mapping is checked only for presence. A present value is cast to
		// MappingDataset without a type check.
		if (map.containsKey("occ-mapping")) {
			computeBuildingEconomicLoss.setMapping((MappingDataset) map.get(
					"occ-mapping").getActualValue());
		}
		monitor.worked(10);
		computeBuildingEconomicLoss.setResultName((String) map.get("resultName")
				.getActualValue());
		monitor.worked(10);
	}
}
