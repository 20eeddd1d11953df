package ncsa.maeviz.lifeline.hazus.tasks;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.maeviz.datasets.FragilityDataset;

/**
 * Assess the damage to an electric power facility
 */
public class ElectricPowerFacilityDamageTask extends
		BaseHazusLifelineDamageTask {

	/**
	 * @param fragilities the fragilities to set
	 */
	public void setFcltyFragilities(FragilityDataset fragilities) {
		// Facility fragilities and mapping go to the inherited fields used for the fragility
		// lookups. The power network is accepted but not kept.
		this.setFragilities(fragilities);
	}

	/**
	 * @param fcltyMapping the mapping to set
	 */
	public void setFcltyMapping(MappingDataset fcltyMapping) {
		this.setMapping(fcltyMapping);
	}

	/**
	 * Set the power network but this parameter won't be used
	 * 
	 * @param powernetwork
	 */
	public void setPowerNetwork(Dataset powernetwork) {
		// no op
	}
}
