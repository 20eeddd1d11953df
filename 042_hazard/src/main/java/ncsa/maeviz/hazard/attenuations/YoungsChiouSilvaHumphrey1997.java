/*
 * Computes a median ground-motion value as the exponential of a sum of terms in magnitude,
 * distance, source depth and a fault-type indicator, plus three period- and soil-dependent
 * coefficients. The Site path fixes soil type 3 and reads its inputs from the rupture parameters.
 * It measures distance to the rupture plane, which depends on magnitude, fault type, azimuth and
 * dip. The aleatoric deviation is linear in magnitude, capped at 8, with per-period constants. The
 * epistemic variance is the squared log ratio between the recomputed median and a supplied value.
 * The two are combined into a total deviation.
 */
package ncsa.maeviz.hazard.attenuations;

import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

public class YoungsChiouSilvaHumphrey1997 extends StandardAttenuation{

  private final Logger logger = Logger.getLogger(getClass());

  /**
   * Entry order matches the period indices in getAleatoricStdDev: PGA, 0.2, 0.3, 1.0.
   */
  private final static double[] uncertainty_coeff_c4 = {1.45  ,   1.45    , 1.45    ,   1.45};
  private final static double[] uncertainty_coeff_c5 = {-.1    ,   -.1     , -.1     ,   -.1};

  public YoungsChiouSilvaHumphrey1997(){
    super();   
  }

  public double getValue(String period, double magnitude, double distance,double depth, int fault_type_indicator,int soilType){

    double[] coeffs = getCoefficients(period,soilType);
    // Combines horizontal distance and depth into a slant distance. For example, 30 and 40 give
    // 50.
    double term1 = Math.sqrt(Math.pow(distance, 2) + Math.pow(depth, 2));    
    double median = Math.exp(.2418 + 1.414*magnitude + coeffs[0] + coeffs[1] * Math.pow( (10-magnitude),3) + coeffs[2]*Math.log( (term1+1.7818*Math.exp(.554*magnitude))) + .00607*depth + .3846*fault_type_indicator);        
    return median;
  }

  public double getValue(String period,Site site) throws Exception {
    // This path always uses soil type 3, whatever the site.
    int soiltype = 3;
    double[] coeffs = getCoefficients(period,soiltype); 
    String faultType="Interface";
    // The initial "Interface" is replaced by the fault type stored for this model's descriptor id.
    faultType = ruptureParameters.getFaultType(this.getDescriptor().getId());
    double magnitude = ruptureParameters.getMagnitude();
    double dip = ruptureParameters.getDipAngle();
    double azimuth = ruptureParameters.getAzimuthAngle();    
    
    double distance = HazardUtil.computeDistanceToRupturePlane(magnitude, faultType, site, this.sourceSite, azimuth, dip);
    
    

    double coeff1 = coeffs[0];
    double coeff2 = coeffs[1];
    double coeff3 = coeffs[2];

    double fault_type_indicator = getFaultFactor(faultType);

    // Magnitude enters linearly, through (10-M)^3 and inside the log. For M = 7 the cubic factor
    // is 27 and 1.7818*exp(0.554*7) is about 86.1, which is added to distance. Depth here enters
    // only as a linear term.
    double median =  Math.exp(.2418 + 1.414*magnitude + coeff1 + coeff2 * Math.pow( (10-magnitude),3) + coeff3*Math.log( (distance+1.7818*Math.exp(.554*magnitude))) + .00607*sourceSite.getDepth() + .3846*fault_type_indicator);    
    return median;

    
    
  }

  public double getFaultFactor(String faultType){
    // The match ignores case. Every type other than Intraslab yields 0, which removes the 0.3846
    // term.
    if (faultType.equalsIgnoreCase("Intraslab")){
        return 1.0;
        }
      return 0.0; 
  }

  public boolean canProduceStandardDeviation() {    
    return false;
  }

  public double getStandardDeviation(double attenuatedValue,String period,Site site) throws Exception {
    double stddev = 0.0;
    stddev = Math.sqrt(Math.pow(getAleatoricStdDev(period,site), 2) + getEpistemicVariance(attenuatedValue,period,site));
    return stddev;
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
    return new String[] {"Interface","Intraslab"};    
  }

  public boolean isSoilMapRequired() {
    return true;    
  }

  public boolean isSoilTypeRequired() {
    return true;    
  }

   public double getAleatoricStdDev(String period,Site site) throws Exception{
    double aleatoricSD = 0.0;
    // Only PGA, 0.2, 0.3 and 1.0 map to coefficient indices. Any other period returns a deviation
    // of 0 before magnitude is read.
    int periodIndex = 0;
    if( period.equalsIgnoreCase("PGA")){
        periodIndex = 0;
    }else if (period.equalsIgnoreCase("0.2")){
        periodIndex = 1;
    }else if (period.equalsIgnoreCase("0.3")){
        periodIndex = 2;
    }else if(period.equalsIgnoreCase("1.0")){
        periodIndex = 3;
    }else{
        return 0.0;
    }
      
    double magnitude = ruptureParameters.getMagnitude();
    // Gives 1.45 - 0.1*min(M, 8). M = 7 gives 0.75, and M = 9 is capped to give 0.65.
    aleatoricSD = uncertainty_coeff_c4[periodIndex] + uncertainty_coeff_c5[periodIndex]*Math.min(magnitude, 8.0);
    return aleatoricSD;
    
  }

  public double getEpistemicVariance(double attenuatedValue, String period,Site site) throws Exception{
    double originalValue = getValue(period,site);
    // Zero when the supplied value equals the recomputed median. A zero or negative value makes
    // the log infinite or NaN.
    double episVar = Math.pow(Math.log(originalValue) - Math.log(attenuatedValue), 2);
    return episVar;
  }
  
  public boolean isShearWaveDepth10Required() {
    return false;
  }

}
