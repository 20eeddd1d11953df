/*
 * Computes a spectral acceleration in g as exp of a log-linear expression in magnitude and
 * distance to the rupture plane, plus a term for reverse faulting. getValue gathers magnitude,
 * azimuth, dip and fault type from ruptureParameters, derives rupture length and width from
 * EqRupture, and turns the site-to-source offset into a rupture-plane distance through HazardUtil.
 * It then picks coefficients for the period and magnitude. getCoefficients reads the shared
 * coefficients table lazily and chooses one of two magnitude-dependent coefficient sets. The
 * standard deviation rests only on the epistemic variance, because the aleatoric part is 0.
 */
package ncsa.maeviz.hazard.attenuations;

import javax.swing.table.DefaultTableModel;

import ncsa.maeviz.hazard.EqRupture;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

/**
 * 
 * Hazard attenuation model of Idriss (2007).  The coefficients table contains
 * coefficients for magnitudes less than 6.75 and for magnitudes of 6.75 and
 * greater; the coefficients used are selected based on the magnitude.
 *
 */
//The fault type is used in the equation to indicate whether the source is a
//strike-slip or a reverse fault.

public class Idriss2007 extends StandardAttenuation{
     private final Logger logger = Logger.getLogger(this.getClass ());
     
     @Override
     public boolean canProduceStandardDeviation() {
         return true;
     }

     @Override
     public double getAleatoricStdDev(String period, Site site) throws Exception {     
         return 0.0;
     }
     
     @Override
     public String[] getFaultMechanisms() {
         return new String[]{"Strike-Slip","Reverse"};
     }

     @Override
     public double getStandardDeviation(double earthquakeSpectralValue, String period, Site site) throws Exception{
         double epistemicVariance = getEpistemicVariance(earthquakeSpectralValue, period, site);
         // With the aleatoric term fixed at 0, the result equals the square root of the epistemic
         // variance.
         return Math.sqrt(Math.pow(getAleatoricStdDev(period,site),2)+epistemicVariance);
     }
     
     @Override
     public double getValue(String period, Site site) throws Exception {

     	// Get parameters needed to compute hrupt

     	double magnitude = ruptureParameters.getMagnitude();
     	double theta = ruptureParameters.getAzimuthAngle();
     	double delta = ruptureParameters.getDipAngle();
     	String faultType = ruptureParameters.getFaultType(getDescriptor().getId());

     	double[] transformedDistance = HazardUtil.computeTransformedDistance(theta, delta, HazardUtil.computeOriginalDistance(site, sourceSite));

     	EqRupture eqRupture = EqRupture.getInstance();
     	double ruptureLength = eqRupture.getSubsurfaceRuptureLength(magnitude, faultType);
     	double ruptureWidth = eqRupture.getDowndipRuptureWidth(magnitude, faultType);

     	// h_rupt is the distance from the site to the rupture plane, built from the azimuth- and
     	// dip-transformed offset and the rupture size for this magnitude and fault type.
     	double h_rupt = HazardUtil.computeDistanceToRupturePlane(transformedDistance, ruptureWidth, ruptureLength);

     	// Getting all the coefficients
     	double[] coefficients = this.getCoefficients(period, magnitude);

     	double c0 = coefficients[0];
     	double c1 = coefficients[1];
     	double c2 = coefficients[2];
     	double c3 = coefficients[3];

     	// Index 5 of the selected set holds table column 11 (raw slot 9), one of the coefficients
     	// shared by all magnitudes.
     	double c7 = coefficients[5];

     	// The fixed 10 added to h_rupt keeps the logarithm finite and positive at zero distance:
     	// h_rupt = 0 gives ln(10) ≈ 2.30.
     	double gradeOffset = 10.0;
     	double faultingFactor = this.getFaultingFactor(faultType);

     	// Computing ln(Sa[g])
     	double chi = (c0 + c1*magnitude -(c2 + c3*magnitude)*Math.log(h_rupt + gradeOffset) + faultingFactor*c7);

     	return Math.exp(chi);
     }
     
     /**
      * Matching is case-sensitive, and any fault type other than exactly Strike-Slip or one
      * starting with Reverse also gets 0.
      */
     private double getFaultingFactor(String faultType){
     	double factor = 0.0;
     	//The faulting factor is 0 for a strike slip fault
     	//and 1 for reverse and reverse oblique faults
     	if (faultType.equals("Strike-Slip")){
     		factor = 0;
     	}
     	else if (faultType.startsWith("Reverse")){
     		factor = 1;
     	}

     	return factor;
     }

     protected double[] getCoefficients(String period, double magnitude) {
     	if (coefficients == null){
   	 		readCoefficients();
     	}

     	DefaultTableModel model = coefficients.getTableModel();
     	double [] coefficients = new double[12];
     	int period_row = -1;

     	// The first pass takes the first row whose period cell equals the requested period,
     	// ignoring case; setting j to the row count ends the loop.
     	for (int j=0;j< model.getRowCount();j++){
     		model.getValueAt(j, super.period_column).toString();
     		if (model.getValueAt(j, super.period_column).toString().equalsIgnoreCase(period)){
     			period_row = j;
     			j = model.getRowCount();
     		}
     	}

     	if (period_row == -1){
     		// The fallback takes the first row whose period cell is a prefix of the requested
     		// period, so a period with extra trailing text still finds its row.
     		for (int j=0;j< model.getRowCount();j++){
     			if (period.startsWith(model.getValueAt(j, super.period_column).toString())){
     				period_row = j;
     				j = model.getRowCount();
     			}
     		}
     		if (period_row == -1){
     			logger.error("Failed to find the coefficients for period: "+period);
     			// When no row matches, no hazard value can be computed for this period.
     			throw new IllegalArgumentException("Failed to find the coefficients for period: "+period);
     		}
     	}

     	//stored first in order in the array
     	for (int i=2;i<14;i++){
     		// Table columns 2 to 13 fill the 12 raw slots in order, and each cell must hold a
     		// String that parses as a double.
     		coefficients[i-2] = Double.parseDouble((String)model.getValueAt(period_row, i));
     	}
     	//0,1,2,3 are used for magnitudes less than 6.75,
     	//4,5,6,7 for larger magnitudes,
     	//8,9,10,11 are always used.

     	double [] used_coefficients = new double[8];
     	used_coefficients[4]= coefficients[8];
     	used_coefficients[5]= coefficients[9];
     	used_coefficients[6]= coefficients[10];
     	used_coefficients[7]= coefficients[11];

     	// The split is strict: magnitude 6.75 itself takes raw slots 4 to 7, while 6.7 takes slots
     	// 0 to 3.
     	if (magnitude<6.75){
     		used_coefficients[0] = coefficients[0];
     		used_coefficients[1] = coefficients[1];
     		used_coefficients[2] = coefficients[2];
     		used_coefficients[3] = coefficients[3];
     	}		
     	else{
     		used_coefficients[0] = coefficients[4];
     		used_coefficients[1] = coefficients[5];
     		used_coefficients[2] = coefficients[6];
     		used_coefficients[3] = coefficients[7];
     	}

     	// Callers get 8 values: four magnitude-dependent ones at indices 0 to 3 and four shared
     	// ones at 4 to 7.
     	return used_coefficients;
     }


     @Override
     public boolean isAzimuthAngleRequired() {
         return true;
     }
     
     @Override
     public boolean isCoseismicRuptureDepthRequired() {
         return false;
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
         return false;
     }

     @Override
     public boolean isRakeAngleRequired() {
         return false;
     }

     @Override
     public boolean isSeismogenicDepthRequired() {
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
     public boolean isSoilMapRequired() {
         return false;
     }

     @Override
     public boolean isSoilTypeRequired() {
         return false;
     }
}
