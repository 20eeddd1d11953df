/*
 * For each feature, builds a liquefaction model from the susceptibility map, the optional
 * groundwater map and the PGA raster. It then stores the three ground-failure probabilities for
 * the feature's first attribute, cast to a point, in the result map.
 */
package ncsa.maeviz.buildings.tasks;

import com.vividsolutions.jts.geom.Point;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.maeviz.hazard.liquefaction.HazusLiquefaction;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * HAZUS Liquefaction
 */
@Deprecated
public class HAZUSBuildingLiquefactionTask extends SimpleFeatureTask {

	private RasterDataset pgaHazard;
	private FeatureDataset liquefactionSusceptibility;
	private FeatureDataset groundWaterMap;
	
	/**
	 * Default Constructor
	 */
	public HAZUSBuildingLiquefactionTask() {
		
	}
	
	/**
	 * @see SimpleFeatureTask#preProcess()
	 */
	protected void preProcess() throws ScriptExecutionException {

		
	}
	
	/**
	 * @see SimpleFeatureTask#handleFeature(IProgressMonitor)
	 */
	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		
		// A new model is built for every feature, so no model state carries from one feature to
		// the next; preProcess adds no setup.
		HazusLiquefaction liquefaction = new HazusLiquefaction();
		liquefaction.setGeologyMap(liquefactionSusceptibility);
		// Setting the groundwater map is skipped when none was supplied, so that input is
		// optional.
		if(this.groundWaterMap!=null) {
			liquefaction.setGroundWaterMap(groundWaterMap);
		}
		liquefaction.setPGAHazard(pgaHazard);
		
		// Calculate Probability of Ground Failure (based on geology map)
		double[] p_gf = liquefaction.getProbabilityOfGroundFailure((Point)this.feature.getAttribute(0));

		// Reads indexes 0 to 2, so the returned array needs at least three entries; each key's
		// suffix is the index plus one.
		resultMap.put("p_gf_pl1", p_gf[0]);
		resultMap.put("p_gf_pl2", p_gf[1]);
		resultMap.put("p_gf_pl3", p_gf[2]);
		
	}
	
	public void setHazard(RasterDataset pgaHazard) {
		this.pgaHazard = pgaHazard;
	}
	
	public void setLiquefactionSusceptibilityMap(FeatureDataset liquefactionSusceptibility) {
		this.liquefactionSusceptibility = liquefactionSusceptibility;
	}
	
	public void setGroundWaterMap(FeatureDataset groundWaterMap) {
		this.groundWaterMap = groundWaterMap;
	}
	
	
	
}
