package ncsa.maeviz.hazard.attenuations;

import ncsa.maeviz.hazard.EqRupture;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

/**
 * 
 * Hazard attenuation model of Chiou and Youngs (2006).
 *
 */


public class ChiouandYoungs2006 extends StandardAttenuation{
    private final Logger logger = Logger.getLogger(this.getClass ());


    //Aleatoric uncertainty for PGA, 0.2, 0.3 and 1.0 sec.
    private double[] aleatoricUncertainty = {0.561, 0.608, 0.608, 0.633};


    @Override
    public boolean canProduceStandardDeviation() {
        return true;
    }
    
    @Override
    public double getStandardDeviation(double earthquakeSpectralValue, String period, Site site) throws Exception{
    	double epistemicVariance = getEpistemicVariance(earthquakeSpectralValue, period, site);
    	// Total sigma adds the aleatoric and epistemic parts in quadrature. Example: PGA with zero
    	// epistemic variance gives sqrt(0.561^2 + 0) = 0.561. A period with no aleatoric entry
    	// adds 0 here.
    	return Math.sqrt(Math.pow(getAleatoricStdDev(period, site), 2)+epistemicVariance);
    }
    
    @Override
    public double getValue(String period, Site site) throws Exception {
    	double[] coefficients = this.getCoefficients(period, 24);
    	
    	//Get parameters for computing the sa1130 using 
    	//Chiou and Youngs 2006 equations.
    	double rakeAngle = ruptureParameters.getRakeAngle();
    	double magnitude = ruptureParameters.getMagnitude();
    	String faultType = ruptureParameters.getFaultType(getDescriptor().getId());
    	double dipAngle = ruptureParameters.getDipAngle();
    	double azimuthAngle = ruptureParameters.getAzimuthAngle();
    	
    	double vs30 = 760;
    	double site_s30 = site.getVs_30();
    	EqRupture eqRupture = EqRupture.getInstance();
    	
    	
    	double ruptureLength = eqRupture.getSubsurfaceRuptureLength(magnitude, faultType);
    	double ruptureWidth = eqRupture.getDowndipRuptureWidth(magnitude, faultType);
    	// The site-to-source offset is rotated by azimuth and dip first. Joyner-Boore distance
    	// then uses the magnitude-based rupture width and length for this fault type.
    	double distJB = HazardUtil.computeJoynerBooreDistance(HazardUtil.computeTransformedDistance(azimuthAngle, dipAngle, HazardUtil.computeOriginalDistance(site, sourceSite)),
    			ruptureWidth, ruptureLength, dipAngle);
    	double rRup =HazardUtil.computeDistanceToRupturePlane(magnitude, faultType, site, sourceSite, azimuthAngle, dipAngle);
    	
    	//Parameters needed in order to compute the general equation for the attenuation
    	double sa1130 = getSA1130(magnitude, coefficients, rakeAngle, dipAngle, 
    	rRup, distJB, ruptureParameters.getCoseismicRuptureDepth(), ruptureWidth);
    	
    	// sa1130 is the rock-reference motion. The site's own Vs30 is applied only in this last
    	// step.
    	return getSaValue(coefficients, site_s30, sa1130);
        
    }
    
    
    
    
    /**
     * Computing the sa1130 which is used in the spectral acceleration computation
     * @param mag the magnitude
     * @param coeffs Chiou and Youngs coefficients
     * @param faultAngle
     * @param dip
     * @param rRup rupture distance from the site to the rupture plane
     * @param distJB
     * @param hypoDepth 
     * @param ruptureWidth downdip width of the rupture
     * @return the value for sa1130 
     */
    private double getSA1130(double mag, double[] coeffs, double faultAngle, double dip, 
    		double rRup, double distJB, double hypoDepth, double ruptureWidth){
    	// Style of faulting comes from the rake angle. The ranges do not overlap, so at most one
    	// factor is 1. Rakes outside both ranges leave both factors 0.
    	int frv = this.getReverseFaultingFactor(faultAngle);
    	int fnm = this.getNormalFaultingFactor(faultAngle);
    	double c0 = coeffs[0];
    	double c1 = coeffs[1];
    	double c2 = coeffs[2];
    	double c3 = coeffs[3];
    	double c4 = coeffs[4];
    	double c5 = coeffs[5];
    	double c6 = coeffs[6];
    	double c7 = coeffs[7];
    	double c8 = coeffs[8];
    	double c9 = coeffs[9];
    	double c10 = coeffs[10];
    	double c11 = coeffs[11];
    	double c12 = coeffs[12];
    	double c13 = coeffs[13];
    	double c14 = coeffs[14];
    	double c15 = coeffs[15];
    	double c16 = coeffs[16];
    	double c17 = coeffs[17];
    	double delta = Math.toRadians(dip);
    	
    	//computing sa1130
    	double firstParth =c0 + c1*frv + c2*fnm + c13*(hypoDepth-4) + c3*(mag-6);
    	
    	// This term is divided by c5, so the coefficient row must hold a nonzero c5.
    	double secondPart = (c3-c4)*Math.log(1+Math.exp(c5*(c6-mag)))/c5;
    	// Max(mag - c12, 0) keeps the cosh argument non-negative. Magnitudes at or below c12
    	// therefore use cosh(0) = 1.
    	double thirdPart = c7*Math.log(rRup+ c10*Math.cosh(c11*Math.max(mag - c12, 0)));
    	
    	double fourthPart = (c8 - c7)*Math.log(Math.sqrt(rRup*rRup+c9*c9));
    	double fifthPart = rRup*(c15+c16/(Math.cosh(Math.max(mag-c17, 0))));
    	
    	// The 0.001 keeps the ratio finite when rRup is 0, and hypoDepth + 1 keeps the atan
    	// denominator positive at depth 0. Dividing by PI/2 scales the atan to between 0 and 1.
    	// The last factor is near 0 when distJB is close to rRup.
    	double sixthPart =  c14*Math.pow(Math.cos(delta), 2)*Math.tanh(rRup/2)*
    	Math.atan(ruptureWidth*Math.cos(delta)/(2*(hypoDepth+1)))*(1.0/(Math.PI/2))*(1 - distJB/(rRup+0.001));
    	
    	return Math.exp(firstParth+secondPart+thirdPart+fourthPart+fifthPart+sixthPart);	
    }
    
    /**
     * Computing the spectral acceleration value
     * @param coeffs2 coefficients
     * @param vs shear-wave velocity of the site
     * @param sa1130 sa1130
     * @return spectral acceleration
     */
    private double getSaValue(double[] coeffs2, double vs, double sa1130){
    	double c18 = coeffs2[18];
    	double c19 = coeffs2[19];
    	double c20 = coeffs2[20];
    	double c21 = coeffs2[21];
    	
    	// Velocities at or above 1130 add no linear site term because of the min with 0. The
    	// nonlinear term is capped at vs = 1130. The log needs (sa1130 + c21)/c21 > 0. Example: vs
    	// = 1130 makes the first site term exactly 0.
    	return Math.exp(Math.log(sa1130)+c18*Math.min((Math.log(vs/1130)), 0)+
    			c19*(Math.exp(c20*(Math.min(vs, 1130)-360))-Math.exp(c20*(1000-230)))*
    			Math.log((sa1130+c21)/c21));
    	
    }
    
    /**
     * returns the reverse faulting factor 
     * @param faultAngle the fault angle in degrees
     * @return fault factor
     */
    private int getReverseFaultingFactor(double faultAngle){
    	int frv = 0;
    	// Both bounds are inclusive, so rakes of exactly 30 and 150 count as reverse.
    	if (faultAngle >= 30 && faultAngle <=150){
    		frv=1;
    	}
    	return frv;
    }
    
    
    /**
     * returns the normal faulting factor
     * @param faultAngle the fault angle in degrees
     * @return fault factor
     */
    private int getNormalFaultingFactor(double faultAngle){
    	int fnm=0;
    	if (faultAngle >= -120 && faultAngle <=-60){
    		fnm=1;
    	}
    	return fnm;
    }

    @Override
    public boolean isAzimuthAngleRequired() {
        return true;
    }

    @Override
    public boolean isCoseismicRuptureDepthRequired() {
        return true;
    }

    @Override
    public boolean isDipAngleRequired() {
        return true;
    }

    @Override
    public boolean isFaultTypeRequired() {
        return true;
    }

    @Override
    public boolean isGeologyRequired() {
        return true;
    }

    @Override
    public boolean isRakeAngleRequired() {
        return true;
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
        return new String[] {"Normal","Normal-Oblique","Reverse","Reverse-Oblique"};
    }

    @Override
    public boolean isSoilMapRequired() {
        return true;
    }

    @Override
    public boolean isSoilTypeRequired() {
        return true;
    }
    
    
    
    //Aleatoric uncertainty
    @Override
    public double getAleatoricStdDev(String period, Site site) throws Exception {
        // Matching is exact apart from case. Any other period string, such as "0.20", returns 0,
        // and sigma then comes from epistemic variance alone.
        if (period.equalsIgnoreCase("PGA")){
            return aleatoricUncertainty[0];
        }
        else if (period.equalsIgnoreCase("0.2")){
        	return aleatoricUncertainty[1];
        }
        else if (period.equalsIgnoreCase("0.3")){
        	return aleatoricUncertainty[2];
        }
        else if (period.equalsIgnoreCase("1.0")){
        	return aleatoricUncertainty[3];
        }
        else {
        	return 0;
        }
    }


}
