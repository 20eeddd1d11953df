/*
 * Predicts ground motion from magnitude and a hypocentral distance, returning it in fractions of
 * gravity adjusted to NEHRP B/C site conditions. The public getValue passes three inputs to the
 * private formula: the magnitude from ruptureParameters, the surface distance between the site and
 * source locations, and the source depth. Aleatoric deviations come from a fixed per-period table
 * and are combined with a log-residual epistemic term.
 */
package ncsa.maeviz.hazard.attenuations;

import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

public class AtkinsonBoore1995 extends StandardAttenuation {

	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Values for PGA, 0.2, 0.3 and 1.0 in that order, read by getAleatoricStdDev.
	 */
	private static double[] aleatoric_uncertainties = { 0.620d, 0.581d,
			0.5730878d, 0.55d };

	public boolean isSoilTypeRequired() {
		return true;
	}

	public boolean isSoilMapRequired() {
		return true;
	}

	public String[] getFaultMechanisms() {
		return new String[] { "Unspecified" };
	}

	public double getValue(String period, Site site) throws Exception {
		
		return getValue(period, ruptureParameters.getMagnitude(),  
				HazardUtil.findDistance(site.getLocation(), sourceSite.getLocation()),
				sourceSite.getDepth());
	}

	private double getValue(String period, double magnitude,
			double r, double depth) {
		double[] coefficients = getCoefficients(period, 4);

		// Hypocentral distance floored at 10: a distance of 3 and a depth of 4 give 5, which is
		// raised to 10.
		double rv = Math.sqrt(Math.pow(r, 2) + Math.pow(depth, 2));
		if (rv < 10d)
			rv = 10d;

		// Base-10 law c0 + c1(M - 6) + c2(M - 6)^2 - log10(R) - c3 R, so at magnitude 6 only c0
		// and the distance terms remain.
		double result = Math.pow(
				10,
				coefficients[0] + coefficients[1] * (magnitude - 6d)
						+ coefficients[2] * Math.pow(magnitude - 6d, 2)
						- Math.log10(rv) - coefficients[3] * rv);
		// unit conversion from cm/s2 to fraction of gravity:
		result = result * 0.001019716d;
		// convert motions from NEHRP Class D to Class B/C conditions
		result = HazardUtil.convertMotionsToBC(period, result);

		return result;
	}

	public boolean isCoseismicRuptureDepthRequired() {
		return false;
	}

	public boolean isShearWaveDepthRequired() {
		return false;
	}
	public boolean isShearWaveDepth10Required() {
		return false;
	}
	public boolean isDipAngleRequired() {
		return false;
	}

	public boolean isAzimuthAngleRequired() {
		return false;
	}

	public boolean isRakeAngleRequired() {
		return false;
	}

	public boolean isFaultTypeRequired() {
		return false;
	}

	public boolean isSeismogenicDepthRequired() {
		return false;
	}

	public boolean isGeologyRequired() {
		return false;
	}

	public boolean canProduceStandardDeviation() {
		return false;
	}

	/**
	 * Periods outside the four tabulated ones get 0.
	 */
	public double getAleatoricStdDev(String period, Site site) throws Exception {
		if(period.equalsIgnoreCase("PGA"))
			return aleatoric_uncertainties[0];
		else if(period.equalsIgnoreCase("0.2"))
			return aleatoric_uncertainties[1];
		else if(period.equalsIgnoreCase("0.3"))
			return aleatoric_uncertainties[2];
		else if(period.equalsIgnoreCase("1.0"))
			return aleatoric_uncertainties[3];
		else 
			return 0;
	}


	public double getEpistemicVariance(double motion, String period, Site site) throws Exception {
		return Math.pow(Math.log(getValue(period, site)) - Math.log(motion),2);
	}

	/**
	 * Square root of the squared aleatoric value plus the epistemic variance.
	 */
	public double getStandardDeviation(double motion, String period, Site site) throws Exception {
		double epistemicVariance = getEpistemicVariance(motion, period, site);
		double aleatoricStdDev = getAleatoricStdDev(period, site);
		return Math.sqrt(Math.pow(aleatoricStdDev, 2) + epistemicVariance);
	}

}
