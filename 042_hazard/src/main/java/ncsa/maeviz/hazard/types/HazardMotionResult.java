/*
 * Holds a hazard value with its period and units. The two-argument constructor derives the units
 * from the period through StandardAttenuation.getUnits.
 */
package ncsa.maeviz.hazard.types;

import ncsa.maeviz.hazard.attenuations.StandardAttenuation;

public class HazardMotionResult {
	public double hazardValue;
	public String units;
	public String period;
	
	public HazardMotionResult(double hazardValue, String period) {
		this.hazardValue = hazardValue;
		this.period = period;
		this.units = StandardAttenuation.getUnits(period);
	}
	
	/**
	 * @param hazardValue
	 * @param period
	 * @param units
	 */
	public HazardMotionResult(double hazardValue, String period, String units) {
		// The given units overwrite those set by the delegated constructor.
		this(hazardValue, period);
		this.units = units;
	}
}
