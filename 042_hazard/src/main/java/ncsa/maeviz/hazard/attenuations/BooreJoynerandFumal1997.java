/*
 * Predicts ground motion with a log-linear law in magnitude, distance and shear-wave velocity,
 * choosing the constant term by fault mechanism. getValue reads magnitude, dip, azimuth and fault
 * type from ruptureParameters and sizes the rupture through EqRupture. It then computes a
 * Joyner-Boore distance from the site-to-source distance. Coefficients come from a shared table,
 * read lazily on first use, with the period matched exactly or by prefix. getStandardDeviation
 * returns 0, while the aleatoric and epistemic parts remain available separately.
 */
package ncsa.maeviz.hazard.attenuations;

import javax.swing.table.DefaultTableModel;

import ncsa.maeviz.hazard.EqRupture;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

public class BooreJoynerandFumal1997 extends StandardAttenuation {

	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Table columns holding the constant term for each mechanism; getCoefficients picks one using
	 * the index from getMechanism.
	 */
	private static final int STRIKESLIP_col_index = 2;

	private static final int REVERSE_col_index = 3;

	private static final int NORMAL_col_index = 4;

	private static double DEFAULT_VS_30 = 1070.0d;

	/**
	 * Natural-log law values[0] + values[1](M - 6) + values[2](M - 6)^2 + values[3] ln(sqrt(r^2 +
	 * h^2)) + values[4] ln(Vs30 / values[5]), with h = values[6]; a distance of 3 and an h of 4
	 * give 5 inside the log.
	 */
	private double getValue(String period, double magnitude, double r,int fault, double vs30) {
		double[] coefficients = getCoefficients(period, fault);

		double rrup = Math.sqrt(Math.pow(r, 2) + Math.pow(coefficients[6], 2));

		return Math.exp(coefficients[0] + coefficients[1]
				* (magnitude - 6d) + coefficients[2]
				* Math.pow(magnitude - 6d, 2) + coefficients[3]
				* Math.log(rrup) + coefficients[4] * Math.log(vs30 / (coefficients[5])));
	}

	/**
	 * Any type not starting with Strike-Slip or Reverse, Normal included, maps to 2 and so to the
	 * normal-fault column.
	 */
	private int getMechanism(String faultType) {
		if (faultType.startsWith("Strike-Slip"))
			return 0;
		else if (faultType.startsWith("Reverse"))
			return 1;
		else
			return 2;
	}
	
	/**
	 * Looks for the first row whose period cell equals the request, otherwise the first whose cell
	 * is a prefix of it, so a request of 0.20 can match a 0.2 row. Cells are parsed as strings; if
	 * no row matches, the miss is logged and all seven values stay 0.
	 */
	public double[] getCoefficients(String period, int mechanism)
	{
		if(coefficients == null)
			readCoefficients();

		double[] values = new double[7];
	    DefaultTableModel tabModel = coefficients.getTableModel();
	    int row = -1;
	    for(int i = 0; i < tabModel.getRowCount();i++){
	    	if( tabModel.getValueAt(i,period_column).equals(period)){
	    		row = i;
	    		// Setting i to the row count ends the loop, so the first matching row wins.
	    		i = tabModel.getRowCount();
	    	}
	    }
	    if(row == -1){
	    	// try to find an equivalent period
	    	for(int i = 0; i < tabModel.getRowCount();i++){
	    		String str=tabModel.getValueAt(i, period_column).toString();
	    		if(period.startsWith(str)){
	    			row = i;
	    			i = tabModel.getRowCount();
	    		}
	    	}
	    	if(row != -1){
	    		if(mechanism == 0)
	    			values[0] = Double.valueOf((String)tabModel.getValueAt(row,STRIKESLIP_col_index)).doubleValue();
	    		else if(mechanism ==1)
	    			values[0] = Double.valueOf((String)tabModel.getValueAt(row,REVERSE_col_index)).doubleValue();
	    		else
	    			values[0] = Double.valueOf((String)tabModel.getValueAt(row,NORMAL_col_index)).doubleValue();
	    		// Columns 5 to 10 map in order to values[1] through values[6].
	    		values[1] = Double.valueOf((String)tabModel.getValueAt(row,5)).doubleValue();
	    		values[2] = Double.valueOf((String)tabModel.getValueAt(row,6)).doubleValue();
	    		values[3] = Double.valueOf((String)tabModel.getValueAt(row,7)).doubleValue();
	    		values[4] = Double.valueOf((String)tabModel.getValueAt(row,8)).doubleValue();
	    		values[5] = Double.valueOf((String)tabModel.getValueAt(row,9)).doubleValue();
	    		values[6] = Double.valueOf((String)tabModel.getValueAt(row,10)).doubleValue();
	    	}else{
	    		logger.debug("Failed to find the coefficients for period: "+period);
	    	}
	    }else{
	
	    	if(mechanism == 0)
    			values[0] = Double.valueOf((String)tabModel.getValueAt(row,STRIKESLIP_col_index)).doubleValue();
    		else if(mechanism ==1)
    			values[0] = Double.valueOf((String)tabModel.getValueAt(row,REVERSE_col_index)).doubleValue();
    		else
    			values[0] = Double.valueOf((String)tabModel.getValueAt(row,NORMAL_col_index)).doubleValue();
	    	values[1] = Double.valueOf((String)tabModel.getValueAt(row,5)).doubleValue();
	    	values[2] = Double.valueOf((String)tabModel.getValueAt(row,6)).doubleValue();
	    	values[3] = Double.valueOf((String)tabModel.getValueAt(row,7)).doubleValue();
	    	values[4] = Double.valueOf((String)tabModel.getValueAt(row,8)).doubleValue();
	    	values[5] = Double.valueOf((String)tabModel.getValueAt(row,9)).doubleValue();
	    	values[6] = Double.valueOf((String)tabModel.getValueAt(row,10)).doubleValue();
	    }

        return values;
    }
	

	public double getValue(String period, Site site) throws Exception {
		int iml_index = 0;
		String faultType = ruptureParameters.getFaultType(getDescriptor()
				.getId());
		double magnitude = ruptureParameters.getMagnitude();
		double dip_angle = ruptureParameters.getDipAngle();
		double azimuthAngle = ruptureParameters.getAzimuthAngle();
		// fixed default shear wave velocity
		double Vs_30 = DEFAULT_VS_30;

		int faultMechanismIndex = getMechanism(faultType);
		EqRupture eqRupture = EqRupture.getInstance();

		double subsurface_length = eqRupture.getSubsurfaceRuptureLength(
				magnitude, faultType);
		double downdip_length = eqRupture.getDowndipRuptureWidth(magnitude,
				faultType);
		// The azimuth and dip transform the raw site-to-source distance before it is reduced to a
		// Joyner-Boore distance over a rupture of the given length and width.
		double joynerBooreDistance = HazardUtil.computeJoynerBooreDistance(
				HazardUtil.computeTransformedDistance(azimuthAngle, dip_angle,
						HazardUtil.computeOriginalDistance(site, sourceSite)),
				downdip_length, subsurface_length, dip_angle);

		// The velocity passed here is always DEFAULT_VS_30, so the velocity term is the same for
		// every site.
		return getValue(period, magnitude, joynerBooreDistance,
				faultMechanismIndex, Vs_30);
	}

	public boolean canProduceStandardDeviation() {
		return false;
	}

	public double getStandardDeviation(double motion, String period, Site site) throws Exception {

		return 0;
	}


	public boolean isFaultTypeRequired() {
		return true;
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

	public String[] getFaultMechanisms() {
		return new String[] { "Normal", "Strike-Slip", "Reverse" };
	}

	public boolean isSoilTypeRequired() {
		return true;
	}
	
	public boolean isSoilMapRequired() {
		return true;
	}

	/**
	 * Aleatoric values for PGA, 0.2, 0.3 and 1.0 in that order; getAleatoricStdDev returns 0 for
	 * any other period.
	 */
	private static final double uncertainty_coeff[] = {0.52, 0.502, 0.522, 0.613};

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
		
		return uncertainty_coeff[idx] ;
	}

	public double getEpistemicVariance(double motion, String period, Site site) throws Exception {
		return Math.pow(Math.log(getValue(period, site)) - Math.log(motion), 2);
	}

	@Override
	public boolean isShearWaveDepth10Required() {
		return false;
	}

}
