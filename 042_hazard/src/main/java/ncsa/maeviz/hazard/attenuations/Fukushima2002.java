/*
 * Computes a ground-motion value in g from magnitude and the distance between the site and source
 * locations, using a closed-form base-10 formula rather than a coefficient table. The public
 * getValue reads the magnitude from ruptureParameters and the distance from
 * HazardUtil.findDistance, then hands both to the private overload. Every uncertainty method
 * returns 0.
 */
package ncsa.maeviz.hazard.attenuations;

import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

/**
 * 
 * Hazard attenuation model of Fukushima (2002).
 *
 */
public class Fukushima2002 extends StandardAttenuation{

	/**
	 * All four uncertainty methods here return 0, so callers checking this flag get no spread from
	 * this model.
	 */
	@Override
	public boolean canProduceStandardDeviation() {
		return false;
	}

	@Override
	public double getStandardDeviation(double earthquakeSpectralValue,
			String period, Site site) throws Exception {
		return 0;
	}

	@Override
	public double getValue(String period, Site site) throws Exception {
		return getValue(period, ruptureParameters.getMagnitude(), HazardUtil.findDistance(site.getLocation(), sourceSite.getLocation()));
	}
	
	/**
	 * Method that does actual calculation for the attenuation.
	 * @param period
	 * @param magnitude
	 * @param distance
	 * @return
	 */
	private double getValue(String period,double magnitude, double distance){
		double c = 0.14;
		// Example: magnitude 7 at distance 10 gives 2.94 - log10(10 + 2.18) - 0.033 + 1.22 - 0.14
		// ≈ 2.90, so 10^2.90 ≈ 797 gals, or about 0.81 g after the conversion below.
		double pow = 0.42*magnitude-Math.log10(distance+0.0025*Math.pow(10, 0.42*magnitude))-0.0033*distance+1.22
		-c*1;
		//Value is in gals; divide by 100 to make it in m/s^2, and then by 9.8 to make it in terms of g
		double spectral_value = (Math.pow(10, pow)/100)/9.8;
		
		return spectral_value;
	}

	@Override
	public boolean isAzimuthAngleRequired() {
		return false;
	}

	@Override
	public boolean isCoseismicRuptureDepthRequired() {
		return false;
	}

	@Override
	public boolean isDipAngleRequired() {
		return false;
	}

	@Override
	public boolean isFaultTypeRequired() {
		return false;
	}

	@Override
	public boolean isGeologyRequired() {
		return false;
	}

	@Override
	public boolean isRakeAngleRequired() {
		return false;
	}

	@Override
	public boolean isShearWaveDepthRequired() {
		return false;
	}
	
	@Override
    public boolean isShearWaveDepth10Required() {
        return false;
    }
	
	@Override
    public boolean isSeismogenicDepthRequired() {
        return false;
    }
	
	@Override
	public String[] getFaultMechanisms() {
		return new String[] {"Unspecified"};
	}

	@Override
	public boolean isSoilMapRequired() {
		return true;
	}

	@Override
	public boolean isSoilTypeRequired() {
		return true;
	}

	@Override
	public double getAleatoricStdDev(String period, Site site)
			throws Exception {
		return 0;
	}

	@Override
	public double getEpistemicVariance(double earthquakeSpectralValue,
			String period, Site site) throws Exception {
		return 0;
	}


}
