/*
 * Estimates a ground-motion value for a site from the rupture magnitude and the straight-line
 * distance between the site and the source, using an exponential formula. The formula takes two
 * coefficients from one row of an inherited coefficient table, and the row is picked by soil type.
 * The standard deviation adds the square of a PGA-only aleatoric term, derived from a fixed sigma
 * and the median, to the inherited epistemic variance. The boolean flags tell callers which
 * rupture and site inputs this model reads.
 */
package ncsa.maeviz.hazard.attenuations;

import javax.swing.table.DefaultTableModel;

import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

public class Ulusay2004 extends StandardAttenuation {
  private final Logger logger = Logger.getLogger(getClass());

  /**
   * Fixed sigma for PGA; getAleatoricStdDev scales it by the median to get a log-space spread.
   */
  private static double sigmaPGA = 0.088;

  public boolean canProduceStandardDeviation() {
    return true;
  }

  public double getStandardDeviation(double attenuatedValue,String period,Site site) throws Exception {
    double epistemicVariance = getEpistemicVariance(attenuatedValue, period, site);
    // The total standard deviation is sqrt(aleatoric^2 + epistemic variance).
    return Math.sqrt(Math.pow(getAleatoricStdDev(period,site), 2) + epistemicVariance);
  }

  public double getValue(String period, Site site) throws Exception {
    double magnitude = ruptureParameters.getMagnitude();
    return getValue(HazardUtil.findDistance(site.getLocation(), sourceSite.getLocation()),
                    magnitude,
                       findSoilType(site));
  }

  private double getValue(double distance,
                             double magnitudeMb,
                             int soilType){
    double[] coeffs = getCoefficients(soilType);
    // For magnitude 6 and distance 20 the bracket starts at 33.3*6 - 20 = 179.8, plus the weighted
    // coefficients. The exponential is then multiplied by 2.18 and divided by 100 and by 9.8, that
    // is by 980.
    return 2.18*Math.exp(0.0218*(33.3*magnitudeMb - distance + 7.8427*coeffs[0] + 18.9282*coeffs[1]))/100/9.8;
  }

  private int findSoilType(Site site){
    // Returns 1 for every site, so getCoefficients always reads table row 1.
    return 1;
  }

  // soil type 1 reads table row 1, soil type 2 row 2, anything else row 0
  private double[] getCoefficients(int soilType){
    // The table is loaded lazily on first use and then reused.
    if(coefficients==null) readCoefficients();
    DefaultTableModel dtm = coefficients.getTableModel();
    double[] result = new double[2];
    int rowOffset = 0;
    if(soilType==1) rowOffset = 1;
    else if(soilType==2) rowOffset = 2;
    // Columns 2 and 3 hold the two coefficients as strings. A non-numeric cell throws
    // NumberFormatException.
    result[0] = Double.parseDouble((String)dtm.getValueAt(rowOffset, 2));
    result[1] = Double.parseDouble((String)dtm.getValueAt(rowOffset, 3));
    return result;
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
    return new String[] {"Unspecified"};
  }

  public boolean isSoilMapRequired() {
    return true;
  }


  public boolean isSoilTypeRequired() {
    return true;
  }

  public double getAleatoricStdDev(String period, Site site) throws Exception {
    double stddev = 0.0;

    if( period.equalsIgnoreCase("PGA") ) {
      double median = this.getValue(period, site);
      // Converts the absolute sigma into a lognormal spread. A median equal to 0.088 gives sqrt(ln
      // 2), about 0.83. Any period other than PGA leaves the result at 0.
      stddev = Math.sqrt(Math.log(1 + Math.pow(sigmaPGA/median, 2)));
    }

    return stddev;
  }

  public boolean isShearWaveDepth10Required() {
    return false;
  }



}
