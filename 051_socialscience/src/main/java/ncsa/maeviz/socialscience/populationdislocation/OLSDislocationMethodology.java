package ncsa.maeviz.socialscience.populationdislocation;

import ncsa.gis.util.FeatureUtils;
import ncsa.maeviz.socialscience.extensionpoints.PopulationDislocationMethodology;

import org.geotools.feature.Feature;

/**
 * Estimates dislocated households and population with an ordinary least squares model.
 */
public class OLSDislocationMethodology extends PopulationDislocationMethodology{

	// regression coefficients
	private double b_1 = 0.99459;
	private double b_2 = -0.00255;
	private double b_3 = -0.01397;
	private double b_4 = 0.01114;
	private double b_5 = -0.00297;
	
	// shared values
	private double tot_hh_bg = 0;
	
	// intermediary values
	private double percent_black_bg = 0;   // percent of blacks in census block groups
	private double percent_vacant_bg = 0;  // percent of vacant dwelling units in census block group where the building is
	private double median_income_bg = 0;	   // median household income from census block group where the building is
	private double percent_detached_dwell_unit = 0;  // percent of single-family detached dwelling units in census block group where the building is
	private double percent_vloss = 0;		// percent of building appraised value damage to total building value of buildings
	
	public OLSDislocationMethodology(){
		
	}
	
	/**
	 * Returns dislocated households for the block group, or 0 when a census column is missing or
	 * computeBuildingAttributes fails. Worked example: 20% black, 5% vacant, income 40 (thousands)
	 * and 60% detached give a bracket of 1.14114; with percent_vloss 10 that is 11.41%, or about
	 * 57 of 500 households.
	 */
	public double computeDislocatedHouseholds(){
		// Reset here because computeBuildingAttributes only assigns percent_vloss when both sums
		// are positive; otherwise the value from the previous call would be used.
		percent_vloss = 0;
		double percent_displaced = 0;
		double num_displaced_households = 0;
		
		// compute values from census data
		if(!computeCensusAttributes()){
			return percent_displaced;
		}
		
		// compute values from building data (aggregation)
		if(!computeBuildingAttributes()){
			return percent_displaced;
		}
		
		// Inputs must stay in the units the coefficients apply to: percentages on a 0-100 scale
		// and income in thousands.
		percent_displaced = percent_vloss * (b_1 
				+ b_2 * percent_black_bg
				+ b_3 * percent_vacant_bg
				+ b_4 * median_income_bg
				+ b_5 * percent_detached_dwell_unit);
		
		// percent_displaced is a percentage, hence the division by 100.
		num_displaced_households = (percent_displaced*tot_hh_bg)/100;
		
		return num_displaced_households;
	}
	
	/* Implements method to estimate the number of dislocated people. */
	public double computeDislocatedPopulation(){
		// compute intermediary values
		double num_dislocated_hh = computeDislocatedHouseholds();
		
		double avg_num_people_per_dwelling_unit = computeAvgNumPeoplePerDwellingUnit();
		
		double num_dislocated_people = num_dislocated_hh * avg_num_people_per_dwelling_unit;
		
		return num_dislocated_people;
	}
	
	/* Computes the average number of people per dwelling unit for this census block group.
	 * @return Average num people per dwelling unit.
	 */
	private double computeAvgNumPeoplePerDwellingUnit(){
		int index = censusBlockGroup.getFeatureType().find("totpop");
		double tot_pop_bg = 0;
		if(index != -1){
			tot_pop_bg = Double.parseDouble(censusBlockGroup.getAttribute(index).toString());
		}
		
		double tot_hu_bg = 0;
		int index3 = censusBlockGroup.getFeatureType().find("tot_hu");
		if(index3 != -1){
			tot_hu_bg = Double.parseDouble(censusBlockGroup.getAttribute(index3).toString());
		}
		
		double avg_num_people_per_dwelling_unit = 0;
		if(tot_hu_bg != 0){
			avg_num_people_per_dwelling_unit = tot_pop_bg / tot_hu_bg;
		}
		
		return avg_num_people_per_dwelling_unit;
	}
	
	/* Computes values that are from census data.  Geographical resolution of
	 * the data is census block group.
	 */
	private boolean computeCensusAttributes(){
		boolean success = false;
		
		// get percent of families who are black
		int index = FeatureUtils.findColumn(censusBlockGroup, "p_black");
		int index2 = FeatureUtils.findColumn(censusBlockGroup, "totpop");
		if(index != -1 && index2 != -1){
			// Share of totpop as a percentage, e.g. 150 of 600 gives 25.0.
			double tot_pop_bg = Double.parseDouble(censusBlockGroup.getAttribute(index2).toString());
			percent_black_bg = tot_pop_bg == 0 ? 0 : Double.parseDouble(censusBlockGroup.getAttribute(index).toString()) / tot_pop_bg;
			percent_black_bg = percent_black_bg * 100.0;
		}else{
			return success;
		}
		
		// get percentage of dwelling units that are vacant
		int index3 = FeatureUtils.findColumn(censusBlockGroup, "h_vac");
		int index4 = FeatureUtils.findColumn(censusBlockGroup, "tot_hu");
		if(index3 != -1 && index4 != -1){
			double tot_hu_bg = Double.parseDouble(censusBlockGroup.getAttribute(index4).toString());
			// A block group without housing units has no vacant or detached share.
			percent_vacant_bg = tot_hu_bg == 0 ? 0 : Double.parseDouble(censusBlockGroup.getAttribute(index3).toString()) / tot_hu_bg;
			percent_vacant_bg = percent_vacant_bg * 100.0;
		}else{
			return success;
		}
		
		// get median annual household income
		int index5 = FeatureUtils.findColumn(censusBlockGroup, "hhmedinc");
		if(index5 != -1){
			median_income_bg = Double.parseDouble(censusBlockGroup.getAttribute(index5).toString());
			// Scaled to thousands, e.g. 42500 becomes 42.5, the unit b_4 is applied to.
			median_income_bg = median_income_bg / 1000;
		}else{
			return success;
		}
		
		// number detached dwelling units
		int index6 = FeatureUtils.findColumn(censusBlockGroup, "h_sfdet");
		if(index6 != -1){
			// Reuses index4 (tot_hu) from the vacancy step, so this step must stay after it.
			double tot_hu_bg = Double.parseDouble(censusBlockGroup.getAttribute(index4).toString());
			percent_detached_dwell_unit = tot_hu_bg == 0 ? 0 : Double.parseDouble(censusBlockGroup.getAttribute(index6).toString()) / tot_hu_bg;
			percent_detached_dwell_unit = percent_detached_dwell_unit * 100.0;		
		}else{
			return success;
		}
		
		// number households
		int index7 = FeatureUtils.findColumn(censusBlockGroup, "tot_hh");
		if(index7 != -1){
			tot_hh_bg = Double.parseDouble(censusBlockGroup.getAttribute(index7).toString());		
		}else{
			return success;
		}
		
		success = true;
		return success;
	}
	
	/* Computes values from building data, mainly aggregating the losses and
	 * appraised values over all buildings.
	 */
	private boolean computeBuildingAttributes(){
		boolean success = false;
		
		double total_appraised_value_dlg = 0;
		double total_appraised_value = 0;
		
		// get building losses
		for(Feature bldg : buildingList){
			int index8 = FeatureUtils.findColumn(bldg, "Appr_Bldg");
			int index9 = FeatureUtils.findColumn(bldg, "TotLoss");
			int index10 = FeatureUtils.findColumn(bldg, "ConLoss");
			if(index8 == -1 || index9 == -1 || index10 == -1){
				return success;
			}
			double totloss = ((Double)bldg.getAttribute(index9)).doubleValue();
			double conloss = ((Double)bldg.getAttribute(index10)).doubleValue();
			double appr_bldg = (new Double(bldg.getAttribute(index8).toString())).doubleValue();
			total_appraised_value_dlg += (totloss - conloss);
			total_appraised_value += appr_bldg;
		}
		
		// With no positive damage sum, percent_vloss stays 0 and the household count becomes 0,
		// yet the method still reports success.
		if(total_appraised_value > 0 && total_appraised_value_dlg > 0){
			percent_vloss = total_appraised_value_dlg / total_appraised_value;
			percent_vloss = percent_vloss * 100.0;
		}
		
		success = true;
		return success;
	}

	public void preProcess(){
		
	}
	
	public void postProcess(){
		
	}

}
