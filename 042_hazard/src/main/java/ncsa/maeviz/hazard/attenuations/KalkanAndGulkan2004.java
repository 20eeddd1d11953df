/*
 * Estimates a ground-motion value at a site from the rupture magnitude, the site-to-source
 * distance and the site's Vs30, as the exponential of a regression in magnitude, log distance and
 * log Vs30. Coefficients come per period from the inherited coefficient lookup. The standard
 * deviation adds a fixed per-period aleatoric value in quadrature to an epistemic variance, which
 * is the squared log gap between this model's own value and a value supplied by the caller.
 */
package ncsa.maeviz.hazard.attenuations;

import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

public class KalkanAndGulkan2004 extends StandardAttenuation {
	private final Logger logger = Logger.getLogger(getClass());

	// Aleatoric uncertainties are for
	// 0) PGA 1) T = 0.2 2) T=0.3 3) T=1.0 
	private double aleatoricUncertainty[] = {0.612,0.671, 0.720,0.874};
	
	public double getValue(String periodText, Site aSite) throws Exception {
		return  getValue(periodText,
				ruptureParameters.getMagnitude(),
				HazardUtil.findDistance(aSite.getLocation(),sourceSite.getLocation()),
				aSite.getVs_30());
	}

	private double getValue(String periodText, double m, double d, double vs30) {
	    double result = 0;
        // Only indices 0 to 6 of the returned array feed the formula below.
        double [] coeffs = getCoefficients(periodText,8);
        
        // A non-positive Vs30 skips the formula, and the method returns 0, because ln(vs30 /
        // coeffs[5]) would be undefined. At m = 6 both magnitude terms drop out. At d = 0 the
        // distance term becomes coeffs[3] * ln|coeffs[6]|, which stays finite while coeffs[6] is
        // nonzero.
        if (vs30 > 0) 
           result = Math.exp((coeffs[0] 
                  + (coeffs[1] * (m - 6)) 
                  + (coeffs[2] * Math.pow((m - 6), 2)) 
                  + (coeffs[3] * Math.log(Math.sqrt((Math.pow(d, 2) + Math.pow(coeffs[6], 2)))))
                  + (coeffs[4] * Math.log(vs30 / coeffs[5]))));
        
        return result;
    }
    
    

	
	public boolean canProduceStandardDeviation () {
		return true;
	}
	
	public double getStandardDeviation (double value, String periodText, Site aSite) throws Exception {
		// Sqrt(aleUnc^2 + epistemic variance) 
		double epistemicUncertainty = getEpistemicVariance(value, periodText, aSite);
		// Worked case: for "PGA", when value equals the model's own value, the epistemic part is 0
		// and the result is sqrt(0.612^2) = 0.612.
		return Math.sqrt(Math.pow(getAleatoricStdDev(periodText,aSite),2)+ epistemicUncertainty);
	}

    
	public boolean isGeologyRequired() {
		return true;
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
		String mechanism[] = {"Unspecified"};
		return mechanism;
	}

	public boolean isSoilMapRequired() {
		return true;
	}

	public boolean isSoilTypeRequired() {
		// Only uses Vs30 which is set at Site level
		return true; 
	}


	public double getAleatoricStdDev(String period, Site site) throws Exception{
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
		    // Any other period text, for example "0.20", gets 0. The standard deviation then rests
		    // on the epistemic part alone.
		    return 0;	
		}
}
    
	public double getEpistemicVariance(double value, String period, Site site) throws Exception{
//		 Model uncertainty is variance (uncert^2)
//		 u = Ln(Y) - Ln(value)
		
		 return Math.pow((Math.log(getValue(period, site))- Math.log(value)),2);
	}
	public boolean isShearWaveDepth10Required() {
		return false;
	}
}
