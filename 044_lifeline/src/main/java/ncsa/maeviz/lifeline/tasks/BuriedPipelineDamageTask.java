/*
 * Computes damage for each buried pipe feature from a fragility curve and a seismic hazard. For
 * each pipe, a fragility set is chosen through the mapping dataset and the hazard is sampled at
 * the pipe centroid. The first curve in the set is then evaluated at that hazard and the pipe
 * diameter to give a repair rate, which is converted to repairs per kilometer. A fifth of that
 * rate is taken as the break rate, which together with the pipe length gives a failure
 * probability. All these values, plus the fragility id and hazard details, are written to
 * resultMap for the current feature.
 */
package ncsa.maeviz.lifeline.tasks;

import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.types.FragilityHazardSet;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuriedPipelineDamageTask extends SimpleFeatureTask {

	private static final String DEFAULT_FRAGILITY_KEY  = "Non-Retrofit Fragility ID Code";
	/**
	 * setHazard(List) adds datasets to this set, while setHazard(RasterDataset) replaces it with a
	 * fresh set first.
	 */
	private FragilityHazardSet hazards = new FragilityHazardSet();

	private FragilityDataset fragilities;
	private MappingDataset fragilityMapping;
	
	private double repair_rate;
	private double break_rate;
	private double fail_prob; // the probability of failure
	
	@Override
	protected void preProcess() throws ScriptExecutionException {
		// placeholder repair rate until one is computed
		repair_rate = -0.01;
	}
	@Override
	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		
		FragilitySet fs = null;
		try {
			// When the lookup throws FragilityNotFoundException, only a warning is raised and fs
			// stays null. The feature is still written, with zero hazard and zero break rate.
			fs = FragilityMappingUtils.selectFragilitySet(fragilities, feature, fragilityMapping, DEFAULT_FRAGILITY_KEY);
		} catch (FailedComparisonException e) {
			error("Failed to find a fragility for the pipe with attributes: " + feature.toString(), e);
		} catch (FragilityNotFoundException e) {
			warning("Did not find a fragility curve for this feature: " + feature.toString() + " in the fragility dataset, check to make sure your mapping file goes with this fragility dataset: " + e.getMessage());
		}
	
		//Keep their defaults unless a fragility was found
		break_rate = 0.0;
		double hazVal = 0.0; 
		String hazardType = null;
		String fragId = null;
		String hazardUnit = null;
		
		if(fs != null){
			int diameterIndex = feature.getFeatureType().find("diameter");
			double diameter = Double.parseDouble(feature.getAttribute(diameterIndex).toString());
			// Attribute 0 is taken as the pipe geometry, and its centroid is where the hazard is
			// sampled; the diameter column must hold a numeric value.
			Geometry line = (Geometry) feature.getAttribute(0);
			
			fragId = fs.getPropertyValue("ID");
			hazardType = fs.getPropertyValue("DemandType");
			hazardUnit = fs.getPropertyValue("DemandUnits");
			String resultUnit = fs.getPropertyValue("ResultUnits");
			FragilityCurve fc = (FragilityCurve) fs.getFragilities().get(0);
		
			hazVal = hazards.getHazardVal(line.getCentroid(), fs);
			
			repair_rate = fc.getValueAtPoints(hazVal, diameter);
			repair_rate = convertResultUnit(resultUnit,repair_rate);
			// Example: a curve value of 0.5 in Repairs/Km stays 0.5 and gives a break rate of 0.1.
			break_rate = repair_rate*0.2;
		}
		
		double length = 0.0;
		try{
			Object objLength = feature.getAttribute("length");
			// A missing or non-numeric length leaves length at 0, which makes the failure
			// probability below 0.
			if(objLength == null)
				warning("Length column is missing");
			else{
				String strLength = objLength.toString(); 
				length = Double.parseDouble(strLength);
			}
				
		}catch(NumberFormatException nfe){
			warning("Length column is missing");
		}
        
		// Example: with a break rate of 0.1 and a length of 2, fail_prob = 1 - e^-0.2, about
		// 0.181. A break rate or length of 0 always gives 0.
		fail_prob = 1 - Math.exp( -1.0 * break_rate * length );
		
		resultMap.put("repairrate", repair_rate);
		resultMap.put("breakrate", break_rate);
		resultMap.put("failprob", fail_prob);
		resultMap.put("hazardval", hazVal);
		resultMap.put("hazardtype", hazardType);
		
		resultMap.put("frag_id", fragId);
		resultMap.put("hazardunit", hazardUnit);
		
		// Warnings gathered by the hazard set while sampling are passed on to this task's own
		// warning output.
		for(String warn: hazards.getWarnings()){
			this.warning(warn);
		}
		
	}

    /**
	 * Converts a repair rate into repairs per kilometer.
	 *   
	 * @param resultType the unit of the given value
	 * @param val the value to convert
	 * @return the converted value, or the unchanged value if the unit is unknown
	 */
	public double convertResultUnit(String resultType, double val){
		
		// Units are matched case-insensitively. Because 1000 ft is 0.3048 km, dividing by 0.3048
		// converts: 1 repair per 1000 ft becomes about 3.28 repairs per km.
		if(resultType.equalsIgnoreCase("Repairs/Km")){
			return val;
			
		}else if(resultType.equalsIgnoreCase("Repairs/1000ft")){
			return val/0.3048;
			
		}
		else{
			warning("Result type was not found so we didn't change it.  For pipes, all results should convert from their unit type into Repairs per Kilometer for uniform results.  " +
					"We found a result type of " + resultType + ".  Please notify the MAEviz developers to add this result type conversion.");
		}
		return val;
	}
	
	public void setHazard(List<RasterDataset> hazard){
		hazards.setDatasets(hazard);
	}
	
	public void setHazard(RasterDataset hazard){
		hazards = new FragilityHazardSet();
		hazards.setDatasets(hazard);
	}
	
	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}
	
	public void setFragilityMapping(MappingDataset mapping) {
		this.fragilityMapping = mapping;
	}
	
	/**
	 * These alias setters forward to setFragilities and setFragilityMapping.
	 */
	public void setPipeFragilities(FragilityDataset pipeFragilities) {
		setFragilities(pipeFragilities);
	}

	public void setPipeMapping(MappingDataset pipeMapping) {
		setFragilityMapping(pipeMapping);
	}
	
	public void setWaterNetwork(Dataset waterNetwork){
		
	}
	
	public void setFcltyFragilities(FragilityDataset fcltyFragilities){
		
	}
	
	public void setFcltyMapping(MappingDataset fcltyMapping){
		
	}

}
