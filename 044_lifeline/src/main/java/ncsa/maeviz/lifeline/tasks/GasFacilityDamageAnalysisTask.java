/*
 * Maps the facility-specific setter names onto the base task's setFragilities and setMapping, so
 * the base class runs the facility damage analysis.
 */
package ncsa.maeviz.lifeline.tasks;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.tasks.BaseFeatureFragilityHazardTask;

public class GasFacilityDamageAnalysisTask extends BaseFeatureFragilityHazardTask {

	public void setFcltyFragilities(FragilityDataset fcltyFragilities) {
		setFragilities(fcltyFragilities);
	}

	public void setFcltyMapping(MappingDataset fcltyMapping) {
		setMapping(fcltyMapping);
	}

	public void setGasNetwork(Dataset gasNetwork) {
	}

	public void setPipeFragilities(FragilityDataset pipeFragilities) {
	}

	public void setPipeMapping(MappingDataset pipeMapping) {
	}
}
