/*
 * Configures ComputeBuildingNSContentDamage from the parameter map and runs it. initialize casts
 * and passes buildings, hazard inputs, fragilities, three separate damage-ratio tables, a
 * fragility mapping and a result name to the task. execute then runs it, and getResults returns
 * its output map, so initialize must come first.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.ComputeBuildingNSContentDamage;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildingNSContentDamage extends Analysis {

	/**
	 * A single task instance, created in the constructor, carries the inputs from initialize into
	 * execute and getResults.
	 */
	private ComputeBuildingNSContentDamage computeBuildingNSContentDamage;

	public static final String ID = BuildingNSContentDamage.class
			.getName();

	public BuildingNSContentDamage() {
		computeBuildingNSContentDamage = new ComputeBuildingNSContentDamage();
	}

	public void execute(final IProgressMonitor monitor) {
		computeBuildingNSContentDamage.execute(monitor);
	}

	public Map<String, Dataset> getResults() {
		return computeBuildingNSContentDamage.getResults();
	}

	@Override
	public void initialize(IProgressMonitor monitor) {
		// Eight steps of 10 units each fill the total of 80.
		monitor.beginTask(Messages.getString("analyses.initializing"), 80); //$NON-NLS-1$
		computeBuildingNSContentDamage
				.setBuildings((FeatureDataset) map.get("buildings")
						.getActualValue());
		monitor.worked(10);
		// As in BuildingDamage, the hazard is read as an array of datasets.
		computeBuildingNSContentDamage.setHazard((Dataset[]) map.get("hazard")
				.getActualValue());
		monitor.worked(10);
		computeBuildingNSContentDamage
				.setFragilities((FragilityDataset) map.get("fragilities")
						.getActualValue());
		monitor.worked(10);
		// Three damage-ratio tables are required, under the keys asdamageratio, dsdamageratio and
		// contentdamageratio. Each goes to its own setter, so a missing one fails initialization.
		computeBuildingNSContentDamage.setASDamageRatios((TableDataset) map
				.get("asdamageratio").getActualValue());
		monitor.worked(10);
		computeBuildingNSContentDamage.setDSDamageRatios((TableDataset) map
				.get("dsdamageratio").getActualValue());
		monitor.worked(10);
		computeBuildingNSContentDamage
				.setContentDamageRatios((TableDataset) map.get(
						"contentdamageratio").getActualValue());
		monitor.worked(10);
		computeBuildingNSContentDamage.setMapping((MappingDataset) map.get(
				"fragility-mapping").getActualValue());
		monitor.worked(10);
		computeBuildingNSContentDamage.setResultName((String) map.get(
				"resultName").getActualValue());
		monitor.worked(10);
	}

}
