/*
 * Configures and runs ComputeBuildingDamage. initialize reads buildings, hazard inputs,
 * fragilities, a damage-ratio table, a fragility mapping, a result name, an optional liquefaction
 * raster and a fragility key from the parameter map into the task. execute then runs it, and
 * getResults and getErrorMessage read back its output and any message it holds.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.ComputeBuildingDamage;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildingDamage extends Analysis {

	public static final String ID = BuildingDamage.class.getName();
	/**
	 * One task per analysis, so the values set in initialize remain available to execute and to
	 * both getters.
	 */
	private ComputeBuildingDamage computeBuildingDamage;

	public BuildingDamage() {
		computeBuildingDamage = new ComputeBuildingDamage();
	}

	public void execute(final IProgressMonitor monitor) {
		computeBuildingDamage.execute(monitor);
	}

	public Map<String, Dataset> getResults() {
		return computeBuildingDamage.getResults();
	}

	/**
	 * Passes through whatever error message the task holds, so it is meaningful only after
	 * execute.
	 */
	public String getErrorMessage() {
		return computeBuildingDamage.getErrorMessage();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		// Eight steps of 10 units each fill the total of 80.
		monitor.beginTask(Messages.getString("analyses.initializing"), 80); //$NON-NLS-1$
		computeBuildingDamage.setBuildings((FeatureDataset) map.get("buildings")
				.getActualValue());
		monitor.worked(10);
		// The hazard here is an array of datasets rather than the single raster the bridge
		// analyses take.
		computeBuildingDamage.setHazard((Dataset[]) map.get("hazard")
				.getActualValue());
		monitor.worked(10);
		computeBuildingDamage.setFragilities((FragilityDataset) map.get(
				"fragilities").getActualValue());
		monitor.worked(10);
		computeBuildingDamage.setDamageRatios((TableDataset) map.get(
				"damageratio").getActualValue());
		monitor.worked(10);
		computeBuildingDamage.setMapping((MappingDataset) map.get(
				"fragility-mapping").getActualValue());
		monitor.worked(10);
		computeBuildingDamage.setResultName((String) map.get("resultName")
				.getActualValue());
		monitor.worked(10);
		// Liquefaction is optional. It is set only when the key exists and its value is a
		// RasterDataset, and any other value leaves the task's liquefaction input unset.
		if (map.containsKey("liquefaction") && (map.get("liquefaction").getActualValue() instanceof RasterDataset)) {
			computeBuildingDamage.setLiquefaction((RasterDataset) map.get("liquefaction")
					.getActualValue());
		}
		// This step is counted even when liquefaction is skipped, so progress still reaches 80.
		monitor.worked(10);
		computeBuildingDamage.setFragilityKey((String) map.get("fragilitykey").getActualValue());
		monitor.worked(10);
		monitor.done();
	}
}
