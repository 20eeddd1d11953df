package ncsa.maeviz.lifeline.hazus.tasks;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Power line damage task that computes nothing
 */
public class PowerLineDoNothingDamageTask extends SimpleFeatureTask {

	/**
	 * @param fragilities the fragilities to set
	 */
	public void setFcltyFragilities(FragilityDataset fragilities) {
		// no op
	}

	/**
	 * @param fcltyMapping the mapping to set
	 */
	public void setFcltyMapping(MappingDataset fcltyMapping) {
		// no op
	}
	
	/**
	 * Set the power network but this value won't be used
	 * 
	 * @param powerNetwork
	 */
	public void setPowerNetwork(Dataset powerNetwork) {
		// no op
	}

    /**
     * Takes Object, so any hazard value, single or list, is accepted and dropped. handleFeature
     * writes no results for any feature.
     */
    public void setHazard(Object o){
        //no op.  we need the hazard for the task builder, but it doesn't matter
        //since the damage task is effectively doing nothing.
    }

    public void setUseHazardUncertainty(boolean useHazardUncertainty){
        //no op.  we need this for the task builder, but it doesn't matter
        //since the damage task is effectively doing nothing.
    }

	/* (non-Javadoc)
	 * @see ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask#handleFeature(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		// do nothing
	}
	
}
