/*
 * Computes a median ground motion and its standard deviation for one rupture and site using the
 * Boore and Atkinson 2006 empirical relationship. getValue reads magnitude, fault type, dip and
 * azimuth from ruptureParameters, derives a Joyner-Boore distance, looks up 30 coefficients for
 * the period, adds magnitude, distance, site and error terms in natural-log space, and
 * exponentiates the sum. The nonlinear site term needs a reference rock PGA, which is built from
 * the same magnitude and distance terms using the "pga4nl" coefficient row. getStandardDeviation
 * combines a tabulated aleatoric value with the epistemic variance from the superclass.
 */
package ncsa.maeviz.hazard.attenuations;

import java.util.LinkedList;

import javax.swing.table.DefaultTableModel;

import ncsa.maeviz.hazard.EqRupture;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

/**
 *BooreandAtkinson2006 - Empirical Attenuation Relationship
 *
 */
public class BooreandAtkinson2006 extends StandardAttenuation {

    private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Aleatoric standard deviations indexed by getAleatoricStdDev in the order PGA, 0.2, 0.3, 1.0.
	 * Both arrays hold the same numbers, so the fault-type branch there does not change the
	 * result.
	 */
	private double[] aleatoricUncertaintyUnspecified  = {0.566, 0.596, 0.608, 0.654};
	private double[] aleatoricUncertaintySpecified = {0.566, 0.596, 0.608, 0.654};

	/**
	 * Rebuilds hazardOutputTypes from the period column of the coefficient table, reading the
	 * table first if it is not loaded yet.
	 */
	protected void initHazardOutputs(){
		hazardOutputTypes = new LinkedList();
		// find the period values in the coeff file for this attenuation
		if(coefficients == null) {
			readCoefficients();
		}
		DefaultTableModel tableModel = coefficients.getTableModel();
		for(int row=0; row<tableModel.getRowCount();row++){
			String valueAt = (String)tableModel.getValueAt(row, period_column);
			// The pga4nl row only feeds the reference rock PGA inside the site term, so it is not
			// offered as an output.
			if (!valueAt.equals("pga4nl")){
				try {
					Double.parseDouble(valueAt);
					// Numeric periods become spectral-acceleration names, for example "0.2"
					// becomes "0.2 Sa". Non-numeric entries such as "PGA" are kept unchanged.
					valueAt=valueAt+" Sa";
				}catch (NumberFormatException e) {
					//do nothing
				}

				// Several rows can share a period, so a name is added only the first time it
				// appears.
				if (!hazardOutputTypes.contains(valueAt))
					hazardOutputTypes.add(valueAt);
			}

		}
	}

	public boolean canProduceStandardDeviation()
	{
		return true;
	}

	// compute standard deviation
	public double getStandardDeviation(double median, String period, Site site) throws Exception {
		double epistemicVariance = getEpistemicVariance(median, period, site);
        double aleatoricStdDev = getAleatoricStdDev(period, site);
		double aleatoricVariance = aleatoricStdDev*aleatoricStdDev;

		// Example: for period "PGA" the aleatoric value is 0.566, whose square is 0.320356. With
		// zero epistemic variance the result is 0.566.
		return Math.sqrt(aleatoricVariance + epistemicVariance);
	}

    //Get ground motion value
	public double getValue(String period, Site site) throws Exception {

		double magnitude			= ruptureParameters.getMagnitude(); // M_w
		String faultMechanism		= ruptureParameters.getFaultType(getDescriptor().getId()); // F

		double delta				= ruptureParameters.getDipAngle(); // Dip angle [deg]
		double lambda				= ruptureParameters.getAzimuthAngle(); // Azimuth Angle [deg]

		EqRupture eqRupture = EqRupture.getInstance();
		double ruptureLength		= eqRupture.getSubsurfaceRuptureLength(magnitude, faultMechanism);		// L_e, [kilometers]
		double ruptureWidth		= eqRupture.getDowndipRuptureWidth(magnitude, faultMechanism);			// W_e, [kilometers]

		// Joyner-Boore distance from the source-to-site distance transformed to the fault plane
		double originalDistance		= HazardUtil.computeOriginalDistance(site, sourceSite);	// R, [kilometers]
		// The site-to-source distance is first transformed using azimuth and dip, then reduced to
		// a Joyner-Boore distance using the rupture width and length estimated from magnitude and
		// mechanism.
		double joyner_boore_distance = HazardUtil.computeJoynerBooreDistance(HazardUtil.computeTransformedDistance(lambda, delta, originalDistance),
				ruptureWidth, ruptureLength, delta);

		// a's
		double[] coefficients = getCoefficients(period, 30);

		// The four terms summed below are the natural log of the median, so getErrorTerm acts as a
		// constant offset in log space.
		double vs30					= site.getVs_30();	// V_s30, [m/s]

		// Equation  1
		return Math.exp(getMagnitudeDependence(magnitude, coefficients, faultMechanism)
				+ getDistanceDependence(magnitude, coefficients, joyner_boore_distance)
				+ getSiteDependence(magnitude, coefficients, vs30, joyner_boore_distance, faultMechanism)
				+ getErrorTerm(coefficients));
	}

	/**
	 * A hinged quadratic in magnitude around theta1: a05 and a06 apply at or below the hinge, a07
	 * and a08 above it. Both branches give the same value at magnitude equal to theta1. The
	 * one-hot constants pick exactly one of a01 to a04 as the mechanism offset.
	 */
	private double getMagnitudeDependence(double magnitude, double[] coefficients, String faultMechanism){
		double magnitudeDependence = 0;
		double[] consts = getConstants(faultMechanism);
		double bunspec = consts[0];
		double bss= consts[1];
		double bn = consts[2];
		double br = consts[3];

		double a01 = coefficients[0];
		double a02 = coefficients[1];
		double a03 = coefficients[2];
		double a04 = coefficients[3];
		double a05 = coefficients[4];
		double a06 = coefficients[5];
		double a07 = coefficients[6];
		double a08 = coefficients[7];
		double theta1 = coefficients[8];

		// Equation 11
		if (magnitude <=  theta1)
			magnitudeDependence = a01*bunspec + a02*bss + a03*bn + a04*br + a05*(magnitude-theta1) + a06*Math.pow((magnitude - theta1),2);
		else if (magnitude >= theta1)
			magnitudeDependence = a01*bunspec + a02*bss + a03*bn + a04*br + a07*(magnitude-theta1) + a08*Math.pow((magnitude - theta1),2);
		return magnitudeDependence;
	}


	private double getDistanceDependence(double magnitude, double[] coefficients, double joyner_boore_distance){
		double distanceDependence = 0;
	    double fictitiousDepth		= coefficients[15];
        // Equation 6
        double rjb_heighted = Math.sqrt(joyner_boore_distance * joyner_boore_distance + fictitiousDepth * fictitiousDepth);

        // Equation 7
        double a09 = coefficients[9];
        double a10 = coefficients[10];
        double a11 = coefficients[11];
        double a12 = coefficients[12];
        double theta2 = coefficients[13];
        double r_ref = coefficients[14];

        // Example: with rjb 3 and fictitious depth 4 the effective distance is 5. At an effective
        // distance equal to r_ref, both parts of the term are zero.
        distanceDependence =  (a09 + a10*(magnitude-theta2)) * Math.log(rjb_heighted/r_ref)  +  (a11 + a12*(magnitude-theta2)) * (rjb_heighted-r_ref);
        return distanceDependence;
	}

	// compute the site dependence coefficients
	private double getSiteDependence(double magnitude, double[] coefficients, double vs30, double joyner_boore_distance, String faultMechanism){
		double siteDependence			= 0;
		// linear part
		double linearSiteDependence     = getLinearSiteDependence(coefficients, vs30);

		// non-linear part (model in equation 10, coeffience B1, B2, theta10,
		// theta11, theta12, v1 vref in table 5)
		double nonLinearSiteDependence  =  getNonLinearSiteDependence(magnitude, coefficients, faultMechanism, joyner_boore_distance, vs30);
		        siteDependence			=  linearSiteDependence + nonLinearSiteDependence;
		return siteDependence;
	}

	// Compute the linear part of the site dependence coefficient
	private double getLinearSiteDependence(double[] coefficients, double vs30){
		double linearSiteDependence = 0;

		double epsilon = coefficients[16];
		double v_ref_lin = coefficients[17];
		// This term is zero when vs30 equals v_ref_lin and negative for stiffer sites with a
		// positive epsilon.
		linearSiteDependence = epsilon * Math.log(vs30 / v_ref_lin);
		return linearSiteDependence;
	}

	// Compute the nonlinear part of the site amplification factor.
	private double getNonLinearSiteDependence (double magnitude, double[] coefficients, String faultMechanism, double joyner_boore_distance, double vs30){

		double nonLinearSiteDependence = 0;
		// The reference rock PGA comes from the pga4nl row and uses no site or error term, so this
		// call cannot recurse back into the site calculation.
		double pga_i = getPGA4NL(magnitude, faultMechanism, joyner_boore_distance);		// Median PGA on rock

		// Values for nonlinear site term from table 5
		double pga_low = coefficients[22];
		double v1 = coefficients[20];
		double v2 = coefficients[21];
		double v_ref = coefficients[17];
		double theta10 = coefficients[18];
		double theta11 = coefficients[19];

		// compute the site term coefficient beta' following equation 10 in their paper
		double beta_prime = 0;
		// The slope is log-interpolated so it stays continuous: it equals theta10 at v1, theta11
		// at v2 and 0 at v_ref. Above v_ref the nonlinear term vanishes at every PGA level.
		if (vs30 <= v1)
			beta_prime = theta10;
		else if (vs30 > v1 && vs30 <= v2)
			beta_prime = (theta10 - theta11) * Math.log(vs30/v2)/ Math.log(v1/v2) + theta11;
		else if (vs30 > v2 && vs30 <=  v_ref)
		    beta_prime = theta11 * Math.log(vs30/v_ref)/ Math.log(v2/v_ref);
		else if (vs30 > v_ref)
		    beta_prime = 0;

		double beta_o = coefficients[23];
		double pga_high = coefficients[24];

		// compute the non-linear site term
		if (pga_low >= pga_i)
			nonLinearSiteDependence = beta_prime * Math.log(beta_o/0.1);
		else if (pga_i > pga_low && pga_i <=  pga_high){
			//  method from appendix A
			double A = 0;  // A is 0 based on their definition in appendix A
			// A cubic in ln(pga_i/pga_low) with no linear term. Tracing the terms, at pga_i equal
			// to pga_high, B·x² + C·x³ reduces to beta_prime·ln(pga_high/beta_o). The middle
			// branch therefore meets the high branch, beta_prime·ln(pga_high/0.1), and at pga_low
			// it meets the low branch because x is zero.
			double B = (3*(beta_prime *Math.log(pga_high/beta_o))-(beta_prime *Math.log(pga_high/pga_low)))
			           / Math.pow(Math.log(pga_high/pga_low),2);
			double C = -1 * ((2*(beta_prime *Math.log(pga_high/beta_o))) - (beta_prime *Math.log(pga_high/pga_low)))
			           / Math.pow(Math.log(pga_high/pga_low),3);

			nonLinearSiteDependence = (beta_prime*Math.log(beta_o/0.1)) + (A*Math.log(pga_i/pga_low)) +
					  (B*Math.pow(Math.log(pga_i/pga_low), 2)) + (C*Math.pow(Math.log(pga_i/pga_low), 3));
		}
		else if (pga_i > pga_high)
			nonLinearSiteDependence = beta_prime * Math.log(pga_i / 0.1);

		return nonLinearSiteDependence;
	}

	// compute pga rock value, the peak ground motion model without the site terms
	private double getPGA4NL(double magnitude, String faultMechanism, double joyner_boore_distance){
	    // Uses the same 30-column layout, but only indices 0 to 15 are read through the magnitude
	    // and distance terms.
	    double coefficients[]= getCoefficients("pga4nl", 30);
		return Math.exp(getMagnitudeDependence(magnitude, coefficients, faultMechanism)
				+ getDistanceDependence(magnitude, coefficients, joyner_boore_distance));
	}

    //Get random error term
	private double getErrorTerm(double[] coefficients){
		// The last of the 30 coefficients, added inside the exponent in getValue.
		return coefficients[29];
	}

	private double[] getConstants(String faultMechanism){
		// fault type dummy variables
		int mechanism = getMechanism(faultMechanism);

		// The order of the returned vector matches bunspec, bss, bn and br in
		// getMagnitudeDependence. A new array is built on each call.
		switch(mechanism){
		case 0:	return new double[]{0., 1., 0., 0.};	// strike-slip

		case 1:	    return new double[]{0., 0., 0., 1.};	// reverse

		case 2:	    return new double[]{0., 0., 1., 0.};	// normal

		default:	return new double[]{1., 0., 0., 0.};	// unspecified

		}
	}


	// 0: strike-slip, 1: reverse, 2: normal, 3: unspecified
	private int getMechanism(String faultMechanism){

		// The match is a case-sensitive prefix test. Any other string, including "Unspecified",
		// falls through to the unspecified code 3.
		if (faultMechanism.startsWith("Strike-Slip")) {
			return 0;
		}
		else if (faultMechanism.startsWith("Reverse")) {
			return 1;
		}
		else if (faultMechanism.startsWith("Normal")) {
			return 2;
		}
		else  {
			return 3;
		}
	}

	/**
	 * Azimuth, dip and fault type are true because getValue reads all three. Rake and seismogenic
	 * depth are never read by this class.
	 */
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
		return true;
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

	/**
	 * Each of these names maps to its own case in getMechanism.
	 */
	public String[] getFaultMechanisms() {
		return new String[]{"Normal", "Strike-Slip", "Reverse", "Unspecified"};
	}

	public boolean isSoilMapRequired() {
		return true;
	}

	public boolean isSoilTypeRequired() {
		return true;
	}

	/**
	 * Get Overall Aleatoric Uncertainty
	 *
	 */
	public double getAleatoricStdDev(String period, Site site) throws Exception
	{
		// The fault-type comparison ignores case, but the period must match one of four exact
		// strings.
		if (ruptureParameters.getFaultType(this.getDescriptor().getId()).equalsIgnoreCase("Unspecified"))
		{
		    if (period.equalsIgnoreCase("PGA"))
		        return aleatoricUncertaintyUnspecified[0];
		    else if (period.equalsIgnoreCase("0.2"))
		        return aleatoricUncertaintyUnspecified[1];
		    else if (period.equalsIgnoreCase("0.3"))
		        return aleatoricUncertaintyUnspecified[2];
		    else if (period.equalsIgnoreCase("1.0"))
		        return aleatoricUncertaintyUnspecified[3];
		}
		else
		{
		    if (period.equalsIgnoreCase("PGA"))
		        return aleatoricUncertaintySpecified[0];
		    else if (period.equalsIgnoreCase("0.2"))
		        return aleatoricUncertaintySpecified[1];
		    else if (period.equalsIgnoreCase("0.3"))
		        return aleatoricUncertaintySpecified[2];
		    else if (period.equalsIgnoreCase("1.0"))
		        return aleatoricUncertaintySpecified[3];
		}

		// Any other period string, for example "1" or "0.2 Sa", reaches this line. The aleatoric
		// part is then zero, so getStandardDeviation reduces to the square root of the epistemic
		// variance.
		return 0;
	}


	/**
	 * This method  is not used for BooreandAtkinson2006
	 */
	public boolean isShearWaveDepth10Required()
	{
		return false;
	}
}
