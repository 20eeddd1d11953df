package ncsa.maeviz.lifeline.hazus.tasks;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.maeviz.datasets.FragilityDataset;

/**
 * Task for Hazus Potable water asset damage calculation
 */
public class PotableWaterDamageTask extends BaseHazusLifelineDamageTask {

	/**
	 * @param fragilities the fragilities to set
	 */
	public void setFcltyFragilities(FragilityDataset fragilities) {
		// Facility fragilities and mapping feed the inherited lookups. The network and pipe
		// setters accept their values and keep nothing.
		this.setFragilities(fragilities);
	}

	/**
	 * @param fcltyMapping the mapping to set
	 */
	public void setFcltyMapping(MappingDataset fcltyMapping) {
		this.setMapping(fcltyMapping);
	}

    public void setWaterNetwork(Dataset waterNetwork){
        //no op as we need it in the method signature, but don't need it in the task
    }
	
	/**
	 * Set the pipe fragilities but this value won't be used as we need it in the method signature
	 * but we don't need it in the task
	 * 
	 * @param fragilities
	 */
	public void setPipeFragilities(FragilityDataset fragilities) {
		// no op
	}

	/**
	 * Set the pipe mapping but this won't be used, only exists here because we need it in the method signature
	 * 
	 * @param ppeMapping the mapping to set
	 */
	public void setPipeMapping(MappingDataset ppeMapping) {
		// no op
	}
}
