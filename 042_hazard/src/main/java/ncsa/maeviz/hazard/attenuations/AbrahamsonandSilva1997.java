/*
 * Estimates a ground-motion value for a site by summing, in natural-log space, a
 * magnitude-and-distance term, a reverse-fault term and a hanging-wall term, then exponentiating
 * the sum. getValue reads magnitude, fault type, dip and azimuth from the shared ruptureParameters
 * and gets rupture length and width from EqRupture. It then turns the site-to-source distance into
 * a distance to the rupture plane. That distance drives both the distance and hanging-wall terms.
 * The standard deviation combines a magnitude-dependent aleatoric value with the squared log gap
 * between this prediction and a supplied motion.
 */
package ncsa.maeviz.hazard.attenuations;

import ncsa.maeviz.hazard.EqRupture;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

public class AbrahamsonandSilva1997 extends StandardAttenuation {

	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Indexed 0 to 3 for PGA, 0.2, 0.3 and 1.0, as chosen in getAleatoricStdDev; b_5 is the base
	 * value and b_6 the drop per magnitude unit.
	 */
	private static final double[] b_5 = new double[] { 0.7d, 0.77d, 0.78d,
			0.83d };

	private static final double[] b_6 = new double[] { 0.135d, 0.135d, 0.135d,
			0.118d };

	public double getValue(String period, Site site) {
		double[] coefficients = getCoefficients(period, 15);
		double magnitude = ruptureParameters.getMagnitude();
		String faultType = ruptureParameters.getFaultType(getDescriptor()
				.getId());
		double faultFactor = getFaultFactor(faultType);

		EqRupture eqRupture = EqRupture.getInstance();
		double subsurface_length = eqRupture.getSubsurfaceRuptureLength(
				magnitude, faultType);
		double downdip_length = eqRupture.getDowndipRuptureWidth(magnitude,
				faultType);
		double dip_angle = ruptureParameters.getDipAngle();
		double hangingWallDistance = HazardUtil.computeDistanceToRupturePlane(
				HazardUtil.computeTransformedDistance(ruptureParameters
						.getAzimuthAngle(), dip_angle, HazardUtil
						.computeOriginalDistance(site, sourceSite)),
				downdip_length, subsurface_length);

		// The hanging-wall part is a 0-to-1 magnitude ramp times a distance taper. The last term
		// is multiplied by 0, so getExpectedPGA never changes the sum.
		return Math
				.exp(getF1(magnitude, coefficients, hangingWallDistance)
						+ faultFactor * getF3(magnitude, coefficients)
						+ 1
						* getHangingWallMagnitudeDependence(magnitude)
						* getHangingWallDistanceDependence(coefficients,
								hangingWallDistance)
						+ 0 * getExpectedPGA());

	}

	private double getFaultFactor(String faultType) {
		// if on reverse fault factor is 1,0 if on other faults 0.0
		if (faultType.startsWith("Reverse")) {
			return 1d;
		}
		return 0d;
	}

	/**
	 * Uses a2 as the magnitude slope at or below the hinge mh and a4 above it. The distance term
	 * takes the log of sqrt(r^2 + c0^2), so c0 keeps the log finite at zero distance, and its
	 * slope a3 + a7(M - mh) varies with magnitude.
	 */
	public double getF1(double magnitude, double[] coefficients,
			double hangingWallDistance) {
		double f1 = 0.0d;
		double a1 = coefficients[1];
		double a2 = coefficients[2];
		double mh = coefficients[12];
		double a5 = coefficients[10];
		double a6 = coefficients[14];
		double a3 = coefficients[3];
		double a7 = coefficients[11];
		double a4 = coefficients[4];
		double c0 = coefficients[0];
		double radicand = Math.sqrt(Math.pow(hangingWallDistance, 2d)
				+ Math.pow(c0, 2d));

		if (magnitude <= mh)
			f1 = a1 + a2 * (magnitude - mh) + a5
					* Math.pow(8.5d - magnitude, a6) + (a3 + a7 * (magnitude - mh))
					* Math.log(radicand);
		else
			f1 = a1 + a4 * (magnitude - mh) + a5
					* Math.pow(8.5d - magnitude, a6) + (a3 + a7 * (magnitude - mh))
					* Math.log(radicand);
		return f1;
	}

	private double getF3(double magnitude, double[] coefficients) {
		double f3 = 0.0d;
		double a9a = coefficients[5];
		double a9b = coefficients[6];
		double m = magnitude;
		double m1 = 5.8d;
		double m2 = coefficients[12];

		// Interpolates linearly from a9a at magnitude 5.8 to a9b at mh; were mh 6.4, magnitude 6.1
		// would give a9a + (a9b - a9a) * 0.5.
		if (m <= m1)
			f3 = a9a;
		else if (m > m1 && m < m2)
			f3 = a9a + (a9b - a9a) / (m2 - m1) * (m - m1);
		else
			f3 = a9b;
		return f3;

	}

	private double getHangingWallMagnitudeDependence(double magnitude) {
		double factor = 0.0d;
		// Ramps from 0 at magnitude 5.5 to 1 at 6.5; magnitude 6.0 gives 0.5.
		if (magnitude <= 5.5d)
			factor = 0.0d;
		else if (magnitude > 5.5d && magnitude < 6.5d)
			factor = magnitude - 5.5d;
		else
			factor = 1.0d;

		return factor;
	}

	private double getHangingWallDistanceDependence(double coefficients[],
			double hangingWallDistance) {
		double factor = 0d;
		double b1 = coefficients[7];
		// Zero within 4 km, rising linearly to b1 at 8 km (6 km gives b1/2), flat to 18 km, then
		// falling (21 km gives b1 * 4/7), and zero beyond 24 km.
		if (hangingWallDistance <= 4.0d)
			factor = 0.0d;
		else if (hangingWallDistance > 4.0d && hangingWallDistance <= 8d)
			factor = b1 * (hangingWallDistance - 4.0d) / 4.0d;
		else if (hangingWallDistance > 8.0d && hangingWallDistance <= 18.0d)
			factor = b1;
		else if (hangingWallDistance > 18.0d && hangingWallDistance <= 24.0d)
			factor = b1 * (1.0d - (hangingWallDistance - 18.0d) / 7.0d);
		else
			factor = 0.0d;
		return factor;
	}

	private double getExpectedPGA() {
		return 1.0d;
	}

	public boolean canProduceStandardDeviation() {
		return false;
	}

	public double getStandardDeviation(double motion, String period, Site site)
			throws Exception {
		double epistemicVariance = getEpistemicVariance(motion, period, site);
		double aleatoricStdDev = getAleatoricStdDev(period, site);
		return Math.sqrt(Math.pow(aleatoricStdDev,2) + epistemicVariance );
	}

	public boolean isAzimuthAngleRequired() {
		return true;
	}

	public boolean isCoseismicRuptureDepthRequired() {
		return false;
	}

	public boolean isDipAngleRequired() {
		return true;
	}

	public boolean isFaultTypeRequired() {
		return true;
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
		return new String[] { "Normal", "Strike-Slip", "Reverse" };
	}

	@Override
	public boolean isSoilMapRequired() {
		return true;
	}

	@Override
	public boolean isSoilTypeRequired() {
		return true;
	}

	public double getAleatoricStdDev(String period, Site site) throws Exception {
		int idx=0;
		if(period.equalsIgnoreCase("PGA"))
			idx=0;
		else if(period.equalsIgnoreCase("0.2"))
			idx=1;
		else if(period.equalsIgnoreCase("0.3"))
			idx=2;
		else if(period.equalsIgnoreCase("1.0"))
			idx=3;
		else{
			// period is not covered by model
			return 0;
		}
		
		double mag=ruptureParameters.getMagnitude();
		double b; // standard_deviation
		// Linear in magnitude and clamped outside 5 to 7: for PGA, magnitude 6 gives 0.7 - 0.135 =
		// 0.565, and magnitude 7 or more gives 0.43.
		if(mag <=5)
			b=b_5[idx];
		else if(mag>=7)
			b=b_5[idx] - 2*b_6[idx];
		else
			b=b_5[idx] - b_6[idx] * (mag-5);
		return b;
	}

	/**
	 * Recomputes this model's value for the site and squares its natural-log distance from the
	 * given motion; a motion of zero or less makes the log infinite or NaN.
	 */
	public double getEpistemicVariance(double motion, String period, Site site)
			throws Exception {
		return Math.pow(Math.log(getValue(period, site)) - Math.log(motion), 2);
	}

	@Override
	public boolean isShearWaveDepth10Required() {
		return false;
	}
}
