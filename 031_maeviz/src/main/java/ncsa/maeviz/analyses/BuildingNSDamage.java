/*
 * Adapts the ComputeBuildingNSDamage task to the Analysis framework. initialize reads six inputs
 * from the inherited parameter map and passes them to one task instance held by this object.
 * execute runs that task with those inputs, and getResults returns whatever datasets the task
 * produced.
 */
package ncsa.maeviz.analyses;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.Analysis;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.ComputeBuildingNSDamage;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildingNSDamage extends Analysis{
	/**
	 * Holds the fully qualified class name, ncsa.maeviz.analyses.BuildingNSDamage.
	 */
	public static final String ID = BuildingNSDamage.class.getName();
	private ComputeBuildingNSDamage computeBuildingNSDamage = new ComputeBuildingNSDamage();
	@Override
	public void execute(IProgressMonitor monitor) {
		computeBuildingNSDamage.execute(monitor);
	}

	public void initialize(IProgressMonitor monitor) {
		// Six steps of 10 units add up to the declared total of 60. Each key is dereferenced with
		// no null check, and each cast throws ClassCastException if a parameter holds another
		// type.
		monitor.beginTask(Messages.getString("analyses.initializing"), 60);
		computeBuildingNSDamage.setBuildings((FeatureDataset)map.get("buildings").getActualValue());
		monitor.worked(10);
		computeBuildingNSDamage.setBuildingComponents((TableDataset)map.get("buildingcomponents").getActualValue());
		monitor.worked(10);
		computeBuildingNSDamage.setHazard((RasterDataset)map.get("hazard").getActualValue());
		monitor.worked(10);
		computeBuildingNSDamage.setFragilities((FragilityDataset)map.get("fragilities").getActualValue());
		monitor.worked(10);
		computeBuildingNSDamage.setOutput((String)map.get("output").getActualValue());
		monitor.worked(10);
		computeBuildingNSDamage.setResultName((String)map.get("resultName").getActualValue());
		monitor.worked(10);
	}

	public Map<String,Dataset> getResults() {
		return computeBuildingNSDamage.getResults();
	}


}
