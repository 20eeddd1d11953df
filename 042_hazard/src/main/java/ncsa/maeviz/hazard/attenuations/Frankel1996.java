package ncsa.maeviz.hazard.attenuations;

import javax.swing.table.DefaultTableModel;

import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.util.HazardUtil;

import org.apache.log4j.Logger;

/**
 * 
 * Table based ground motion attenuation relationship of Frankel et al. (1996).
 * Values are looked up in the coefficients table and interpolated.
 *
 */

public class Frankel1996 extends StandardAttenuation{
    private final Logger logger = Logger.getLogger(this.getClass ());
    private static double[] aleatoric_uncertainties = {0.75,0.75,0.75,0.8};
    
    @Override
    public double getValue(String period, Site site) throws Exception {
        // The coefficient table is loaded lazily on first use. Each table method repeats this
        // check because each can be called on its own.
        if (coefficients == null){
            readCoefficients();
        }
        return getValue(period, ruptureParameters.getMagnitude(), 
        		HazardUtil.findDistance(site.getLocation(), sourceSite.getLocation()), 
        		sourceSite.getDepth());
    }
    
    /**
     * Gets the spectral value based on the table lookup with interpolation
     * between distances and, if needed, magnitudes
     * 
     * @param period is the period
     * @param magnitude is the magnitude of the earthquake
     * @param distance is the distance
     * @param depth is the depth of the source
     * @return the spectral value
     */
    public double getValue(String period, double magnitude, double distance, double depth){
        // Callers of this overload must have loaded the coefficients, because this check reads the
        // table without loading it. Magnitudes below the smallest column return 0 instead of
        // extrapolating.
        if (isMagnitudeLessThanMin(magnitude)){
            return 0;
        }
        
        // Hypocentral distance is floored at 10 km. Example: distance 6 and depth 8 give 10.
        // Distance 3 and depth 4 give 5, which is raised to 10.
        double hypocentralDistance = Math.sqrt(Math.pow(distance,2) + Math.pow(depth, 2));
        //Minimum value for distance is 10 km.
        if (hypocentralDistance <10){
        	hypocentralDistance = 10.0;
        }
        
    	// The table holds log10 values. Example: a found value of -1.0 returns 0.1.
    	double spectralVal = findHazardValue(period, magnitude, hypocentralDistance);
        //The value from the table is the base10 log of the spectral value, 
        //so take 10^ of the found value.
        return Math.pow(10, spectralVal);

    }
    
    
    /**
     * Looks for the spectral value based on the period and magnitude and hypocentral distance
     * Used in order to look for the value in the table.
     * @param period
     * @param mag
     * @param hypoDist
     * @return
     */
    public double findHazardValue(String period, double mag, double hypoDist){
    	
    	if (coefficients == null){
            readCoefficients();
        }
    	
    	//The table is indexed by the base10 log of the hypocentral distance
    	double logHypDist = Math.log10(hypoDist);
    	//The table value magnitude can not be bigger than the max magnitude 
    	//of the values in the table.
        DefaultTableModel model = coefficients.getTableModel(); 
        // Clamping to the largest column means an oversized magnitude matches that column exactly
        // and is never interpolated past it.
        mag = checkMagnitude(mag);
        
        //get the magnitude column; It's possible it's not going to have the magnitude,
        //then that can be interpolated between values
        int selected_magnitude_column = -1;
        double value = 0;
    	//First three columns are "Map", "Per", and "Hypocentral Distance".  
    	//So start after those three 
        for (int j=3;j<model.getColumnCount();j++){
        	// Every column from index 3 on must parse as a number. A match needs exact equality,
        	// so 6.50 matches a column named "6.5".
        	double this_magnitude = Double.parseDouble(model.getColumnName(j));
        	if (Double.compare(mag, this_magnitude) == 0){
        		selected_magnitude_column = j;
        		// Setting j to the column count ends the loop at the first matching column.
        		j = model.getColumnCount();
        	}	
        }
        //Return value based if the magnitude was found 
        if (selected_magnitude_column == -1){
           value = interpolate2Magnitudes(period,mag, logHypDist);
        }
        else{
           value = interpolateMagnitude(period,selected_magnitude_column,logHypDist);

        }
        return value;
    }
    
    
    /**
     * Interpolates between 2 magnitudes.
     * @param period
     * @param mag
     * @param hypoDist base10 log of the hypocentral distance
     * @return
     */
    public double interpolate2Magnitudes(String period, double mag, double hypoDist){
    	if (coefficients == null){
            readCoefficients();
        }
        DefaultTableModel model = coefficients.getTableModel();
        int [] mag_col = new int[2];
        int [] logD_row = new int[2];
        
        //Get the rows needed to determine the proper value
        for (int i=0;i<model.getRowCount();i++){
        	// A row qualifies when its period equals the requested one or is a prefix of it. Rows
        	// for other periods are skipped.
        	String this_period = (String) model.getValueAt(i, 1);
        	//Make sure that period = this_period or period starts with this period.
        	//this is important because some of the periods have more text than
        	//the period in the table, so the value of the period the given period
        	//starts with is used
        	if (period.equalsIgnoreCase(this_period) || period.startsWith(this_period)){
           	 	double logD = Double.parseDouble((String) model.getValueAt(i, 2));
           	 	// Rows for a period must be in ascending logD order. The last row at or below hypoDist
           	 	// becomes the lower bound, and the first row above becomes the upper bound and
           	 	// ends the search. A row exactly equal to hypoDist is the lower bound, and an unset bound
           	 	// stays at row 0.
           	 	int valD = Double.compare(logD, hypoDist);
           	 	//Check if the log(hypo_dist) at current table value is less than the hypocentral distance.
           	 	//if so find the log(hypo_dist) row to be just before the current row row
           	 	if (valD<=0){
           	 		logD_row[0] = i;
           	 	}
           	 	else if (valD>0){
           	 	//Check if the log(hypo_dist) at current table value is greater than the hypocentral distance.
           	 	//If so find the log (hypo_dist) row to be just after the current row.  So you can break this
           	 	//loop and go further in this algorithm
           	 		logD_row[1] = i;
           	 		i = model.getRowCount();
           	 	}
           	 }
        }
        //Get the proper magnitude values: one big and one small
        for (int i=3;i<model.getColumnCount();i++){
        	double this_mag = Double.parseDouble(model.getColumnName(i));
        	int val = Double.compare(this_mag,mag);
        	//Check if the current column has found magnitude which is less than
        	//the magnitude for which you are trying to find the value
        	if (val<0 ){
        		mag_col[0] = i;
        	}
        	else if (val >0){
        	// IF a magnitude is found such that it is larger 
        	// than the given magnitude for which you are trying to find the value, keep
        		// this column and "break" this for loop.
        		mag_col[1] = i;
        		i = model.getColumnCount();
        	}
        }
        //Getting the values for the logD
        
        //low logD and high logD
        double loD = Double.parseDouble((String) model.getValueAt(logD_row[0], 2));
        double hiD = Double.parseDouble((String) model.getValueAt(logD_row[1], 2));
        
        //low mag, low logD and low mag, high logD
        double llmh1 = Double.parseDouble((String) model.getValueAt(logD_row[0], mag_col[0]));
        double hlmh1 = Double.parseDouble((String) model.getValueAt(logD_row[1], mag_col[0]));
        
        //high mag, low logD and high mag, high logD.
        double llmh2 = Double.parseDouble((String) model.getValueAt(logD_row[0], mag_col[1]));
        double hlmh2 = Double.parseDouble((String) model.getValueAt(logD_row[1], mag_col[1]));
        
        //interpolate between the distances, then interpolate between the two magnitudes
        double a = (hypoDist-loD)/(hiD-loD);
        double val_1 = (1-a)*llmh1+a*hlmh1;
        double val_2 = (1-a)*llmh2+a*hlmh2;
        
        // The two magnitude columns are weighted by where mag lies between them. Example: 2.0 and 3.0
        // with mag at the midpoint give 2.5.
        double loM = Double.parseDouble(model.getColumnName(mag_col[0]));
        double hiM = Double.parseDouble(model.getColumnName(mag_col[1]));
        double b = (mag-loM)/(hiM-loM);
        return (1-b)*val_1+b*val_2;
    }
       
    /**
     * Interpolates the value between distances for a given magnitude column
     * @param period
     * @param mag is the column from the table that is not interpolated
     * @param logD
     * @return
     */
    public double interpolateMagnitude(String period,int mag,double logD){
    	if (coefficients == null){
            readCoefficients();
        }
        DefaultTableModel model = coefficients.getTableModel();
        int [] logD_row = new int[2];
        double logD_calc ;
    
        //Search for the the low and high Closest logD value
        for (int i=0;i<model.getRowCount();i++){
        	String this_period = (String) model.getValueAt(i, 1);
    
        	 if (period.equalsIgnoreCase(this_period) || period.startsWith(this_period)){
        		 logD_calc = Double.parseDouble((String) model.getValueAt(i, 2));
        		 int val = Double.compare(logD_calc,logD);
        		 if(val<=0){
        			 logD_row[0] = i;
        		 }
        		 else if (val >0){
        			 logD_row[1] = i;
        			 i = model.getRowCount();
        		 }
        	 }
        }
     //Interpolate
        double lOGD1 = Double.parseDouble((String) model.getValueAt(logD_row[0], 2));
        double lOGD2 = Double.parseDouble((String) model.getValueAt(logD_row[1], 2));
        double mapped_val1 = Double.parseDouble((String) model.getValueAt(logD_row[0],mag));
        double mapped_val2 = Double.parseDouble((String) model.getValueAt(logD_row[1],mag));
        
        //Interpolate to get value on table
        double a = (logD-lOGD1)/(lOGD2-lOGD1); 
        return (1-a)*mapped_val1+a*mapped_val2;
    } 
     
    @Override
    public boolean canProduceStandardDeviation() {
        return false;
    }

    @Override
    public double getAleatoricStdDev(String period, Site site) throws Exception {
    	if (period.equalsIgnoreCase("PGA")){
    		return aleatoric_uncertainties[0];
    	}    	
    	else if (period.equalsIgnoreCase("0.2")){
    		return aleatoric_uncertainties[1];
    	}
    	else if (period.equalsIgnoreCase("0.3")){
    		return aleatoric_uncertainties[2];
    	}
    	else if (period.equalsIgnoreCase("1.0")){
    		return aleatoric_uncertainties[3];
    	}
    	else{
    		return 0.0;
    	}

    }
     
    @Override
    public double getEpistemicVariance(double earthquakeSpectralValue, String period,  Site site) throws Exception{
        double epistemic_ln;
        double computed_ln;
        double given_ln;
        epistemic_ln = 0.0;
        computed_ln = 0.0;
        given_ln = 0.0;
        
        // This recomputes this model's value for the current rupture and compares it with the
        // value passed in. Example: 0.2 against 0.1 gives ln 2 ≈ 0.693, a variance of about 0.48.
        computed_ln = Math.log(getValue(period,site));
        given_ln = Math.log(earthquakeSpectralValue);
        epistemic_ln = computed_ln - given_ln;
        return Math.pow(epistemic_ln,2);
        
    }
    @Override
    public double getStandardDeviation(double earthquakeSpectralValue, String period,  Site site) throws Exception{
        return Math.sqrt(Math.pow(getAleatoricStdDev(period, site),2)+getEpistemicVariance(earthquakeSpectralValue, period, site));
    }
    
    /******************************************************************
    * Check methods for certain parameters
    *
     *******************************************************************/
    
    @Override
    public boolean isAzimuthAngleRequired() {
        return false;
    }
    
    @Override
    public boolean isCoseismicRuptureDepthRequired() {
        return false;
    }

    @Override
    public boolean isDipAngleRequired() {
        return false;
    }

    @Override
    public boolean isFaultTypeRequired() {
        return false;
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
        return new String[] {"Unspecified"};
    }

    @Override
    public boolean isSoilMapRequired() {
        return true;
    }

    @Override
    public boolean isSoilTypeRequired() {
        return true;
    }
    

    /************************************************
    * Miscellaneous methods
    ************************************************/

    /**
     * Checks if a the column of the magnitude passed in exists.  If it does not, 
     * give the magnitude the value of the maximum magnitude.
     * @param earthquakeMagnitude the magnitude of the earthquake
     * @return the value of the magnitude with the maximum magnitude given to it, if its too big
     */
    private double checkMagnitude(double earthquakeMagnitude){
    	double mag = earthquakeMagnitude;
        DefaultTableModel model = coefficients.getTableModel(); 
        // Check if the mag if bigger than the column names
        if (mag>Double.parseDouble(model.getColumnName(model.getColumnCount()-1))){
           mag = Double.parseDouble(model.getColumnName(model.getColumnCount()-1));            	
        }
        
    	return mag;
    }
    
    
    /**
     * Checks if the magnitude is less than the minimum value in the table
     * @param earthquakeMagnitude
     * @return
     */
    private boolean isMagnitudeLessThanMin(double earthquakeMagnitude){
        DefaultTableModel model = coefficients.getTableModel(); 
        //The first three columns are for the map type, period, and hypocentral distance, so 
        //go to fourth column and get the column name for that, because that will be the smallest value of magnitude
        double min_mag = Double.parseDouble(model.getColumnName(3));
        if (earthquakeMagnitude < min_mag){
            return true;
        }
        return false;
    }
    

    
}
