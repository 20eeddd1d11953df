package ncsa.maeviz.hazard.attenuations;

import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

/**
 *Campbell2002 - Empirical Attenuation Relationship
 *
 */
public class Campbell2002 extends StandardAttenuation {

    private final Logger logger = Logger.getLogger(getClass());
	// Distance Break Points [kilometers]
	private static double distanceBreak1 = 70.0;  // r_1
	private static double distanceBreak2 = 130.0; // r_2

	// magnitude break point
	private static double magnitudeBreak = 7.16;  // M_j

	// Standard deviation model coefficients
	private static double[] uncertainty_coeff_pga = {1.030, -0.0860, 0.4140};
	private static double[] uncertainty_coeff_02sa = {1.0770, -0.0838, 0.4780};
	private static double[] uncertainty_coeff_03sa = {1.0810, -0.0838, 0.4820};
	private static double[] uncertainty_coeff_10sa = {1.0300, -0.0793, 0.5430};


    //Get ground motion value
	public double getValue(String period, Site site) throws Exception
	{
        // Horizontal distance between site and source locations. The private overload adds source
        // depth.
        return getValue(period,
                ruptureParameters.getMagnitude(),
        		HazardUtil.findDistance(site.getLocation(), sourceSite.getLocation()),
        		sourceSite.getDepth());
	}

	private double getValue(String period, double magnitude, double originalDistance, double depth){

		// get coefficients
	    int numOfCoefs = 8;
		double[] coefficients 		= getCoefficients(period, numOfCoefs);
		// Distance from horizontal offset and source depth, floored at 1 km: 3 km out at 4 km
		// depth gives 5 km.
		double rrup					= Math.sqrt(Math.pow(originalDistance, 2) + Math.pow(depth, 2));

		// set a lower bound on distance away from the source
		if (rrup < 1)
			rrup = 1;

		// Equation 16
		double r_eq = 0;
		// coefficients[6] and [7] make the effective distance grow with magnitude.
		r_eq = Math.sqrt(Math.pow(rrup,2) + Math.pow((coefficients[6] * Math.exp(coefficients[7] * magnitude)), 2));

		// Equation 14
		double magnitudeDependence = coefficients[1]*magnitude + coefficients[2]*Math.pow((8.5-magnitude),2);

		// Equation 15
		double distanceDependence = coefficients[3]*Math.log(r_eq) + (coefficients[4]+coefficients[5]*magnitude)*rrup;

		// slope multiplier term
		double distanceSegment = 0;
		// Adds nothing up to 70 km. Between 70 and 130 km it adds coefficients[6]·ln(rrup/70), and
		// beyond 130 km both log terms add.
		if (rrup <= distanceBreak1)
			distanceSegment = 0;
		else if (rrup > distanceBreak1 && rrup <= distanceBreak2)
			distanceSegment = coefficients[6]*(Math.log(rrup) - Math.log(distanceBreak1));
		else if (rrup > distanceBreak2)
			distanceSegment = coefficients[6]*(Math.log(rrup) - Math.log(distanceBreak1)) + coefficients[7]*(Math.log(rrup) - Math.log(distanceBreak2));

		// Equation 13  Median ground motion [g].
		double median = HazardUtil.convertMotionsToBC(period, Math.exp(coefficients[0] + magnitudeDependence+distanceDependence+distanceSegment));
		return median;

	}

	public boolean canProduceStandardDeviation()
	{
		return true;
	}

	public double getStandardDeviation(double median, String period, Site site) throws Exception {
       double aleatoricStdDev = getAleatoricStdDev(period, site);
       double aleatoricVariance = aleatoricStdDev*aleatoricStdDev;
       // Epistemic variance is the squared log misfit between the median passed in and the
       // recomputed value, so it is 0 when the caller passes this model's own median.
       double epistemicVariance = getEpistemicVariance(median, period, site);
       return Math.sqrt(aleatoricVariance + epistemicVariance);
	}

    // compute aleatoric uncertainty
	public double getAleatoricStdDev(String period, Site site) throws Exception
	{
		// Only PGA, 0.2, 0.3 and 1.0 have coefficients. Any other period leaves coefs null and
		// returns 0.
		double[] coefs = null;
		if (period.equalsIgnoreCase("PGA")) {
	        coefs = uncertainty_coeff_pga;
	    }
	    else if (period.equalsIgnoreCase("0.2")) {
	        coefs = uncertainty_coeff_02sa;
	    }
	    else if (period.equalsIgnoreCase("0.3")) {
	        coefs = uncertainty_coeff_03sa;
	    }
	    else if (period.equalsIgnoreCase("1.0")) {
	        coefs = uncertainty_coeff_10sa;
	    }

		double magnitude			= ruptureParameters.getMagnitude();

	    // Linear below M 7.16, constant above. For PGA, M 6 gives 1.030 − 0.086·6 = 0.514, and at
	    // the break 1.030 − 0.086·7.16 ≈ 0.414, matching the constant.
	    double aleatoricUncertainty = 0;
		// get magdep for uncertainty
	    if (coefs != null) {
			// linear in magnitude below the magnitude breakpoint
			if (magnitude < magnitudeBreak)
				aleatoricUncertainty = coefs[0] + coefs[1]*magnitude;
			// constant above it
			else
				aleatoricUncertainty = coefs[2];
	    }


		return aleatoricUncertainty;

	}

	/**
	 * calculate epistemic uncertainty as the squared log misfit between the
	 * computed and the given median
	 * @param media median ground motion value
	 * @param period hazard type
	 * @param site site to compute the ground motion for
	 * @return epistemic uncertainty
	 */
	public double getEpistemicVariance(double media, String period, Site site) throws Exception
	{
		// using the misfit model
		return Math.pow((Math.log(getValue(period, site)) - Math.log(media)), 2);
	}


	public boolean isAzimuthAngleRequired() {
		return false;
	}

	public boolean isCoseismicRuptureDepthRequired() {
		return false;
	}

	public boolean isDipAngleRequired() {
		return false;
	}

	public boolean isFaultTypeRequired() {
		return false;
	}

	public boolean isGeologyRequired() {
		return false;
	}

	public boolean isRakeAngleRequired() {
		return false;
	}

	public boolean isShearWaveDepthRequired() {
		return false;
	}

	public boolean isSeismogenicDepthRequired() {
		return false;
	}

	public String[] getFaultMechanisms() {
		return new String[]{"Unspecified"};
	}

	public boolean isSoilMapRequired() {
		return true;
	}

	public boolean isSoilTypeRequired() {
		return true;
	}

	/**
	 * This method  is not used for Campbell2002
	 */
	public boolean isShearWaveDepth10Required()
	{
		return false;
	}
}
