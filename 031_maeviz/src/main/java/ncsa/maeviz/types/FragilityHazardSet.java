package ncsa.maeviz.types;

import com.vividsolutions.jts.geom.Point;

import ncsa.maeviz.hazard.types.HazardSet;

/**
 * A hazard set that looks up values using the demand type and demand units
 * of a fragility set.
 */
public class FragilityHazardSet extends HazardSet {
	/** Public accessor function to retrieve the standard deviation of the hazard values */
	public double getStdDev(Point at, double period, FragilitySet f, int fragilityMapFlag){
		// A null fragility set yields a standard deviation of 0.0 instead of a lookup.
		if(f != null){
			String demandType = f.getPropertyValue("DemandType");
			String demandUnits = f.getPropertyValue("DemandUnits");
			// The demand type is passed through upperCaseOnPGVandPGA before lookup; the demand
			// units are passed unchanged.
			return getStdDev(at, period, upperCaseOnPGVandPGA(demandType), demandUnits, fragilityMapFlag);
		}
		
		return 0.0;
	}

	/** Public accessor function to retrieve non-static interpolated hazard values */
	public double getHazardVal(Point at, FragilitySet f) {
		// Uses period 0.0.
		return getHazardVal(at, 0.0, f);
	}
	
	/** Public accessor function to retrieve non-static interpolated hazard values */
	public double getHazardVal(Point at, double period, FragilitySet f) {
		// Uses fragility map flag 0.
		return getHazardVal(at, period, f, 0);
	}
	
	/** Public accessor function to retrieve non-static interpolated hazard values */
	public double getHazardVal(Point at, double period, FragilitySet f, int fragilityMapFlag){
		// A null fragility set yields a hazard value of 0.0.
		if(f != null){
			String demandType = f.getPropertyValue("DemandType");
			String demandUnits = f.getPropertyValue("DemandUnits");
			return getHazardVal(at, period, upperCaseOnPGVandPGA(demandType), demandUnits, fragilityMapFlag);
		}
		
		return 0.0;
	}
}
