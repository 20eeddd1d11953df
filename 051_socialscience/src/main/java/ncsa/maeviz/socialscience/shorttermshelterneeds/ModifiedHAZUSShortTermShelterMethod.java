package ncsa.maeviz.socialscience.shorttermshelterneeds;

import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.socialscience.extensionpoints.ShortTermShelterMethodology;

import org.geotools.feature.Feature;

/**
 * Estimates short-term shelter need in a census block group by splitting the population into
 * income, ethnic, ownership and age classes and weighting a factor for each class.
 */
public class ModifiedHAZUSShortTermShelterMethod extends ShortTermShelterMethodology{
	private TableDataset shelterWeightTable;
	
	// weights for determining shelter need
	private double income_weight = 0.73;
	private double ethnic_weight = 0.27;
	private double ownership_weight = 0.00;
	private double age_weight = 0.00;
	
	// factors for determining shelter need
	private TableDataset shelterModificationFactors;
	/**
	 * Each factor array is indexed in the same order as the matching share array in
	 * computeShortTermShelterNeeds, and needs at least as many entries (5, 5, 2, 3).
	 */
	private double[] income_factor;
	private double income_factor_1 = 0.62; 
	private double income_factor_2 = 0.42;
	private double income_factor_3 = 0.29;
	private double income_factor_4 = 0.22;
	private double income_factor_5 = 0.13;
	
	private double[] ethnic_factor;
	private double ethnic_factor_1 = 0.24;
	private double ethnic_factor_2 = 0.48;
	private double ethnic_factor_3 = 0.47;
	private double ethnic_factor_4 = 0.26;
	private double ethnic_factor_5 = 0.26;
	
	private double[] ownership_factor;
	private double ownership_factor_1 = 0.40;
	private double ownership_factor_2 = 0.40;
	
	private double[] age_factor;
	private double age_factor_1 = 0.40;
	private double age_factor_2 = 0.40;
	private double age_factor_3 = 0.40;
	
	private boolean computedNumShelter;
	private int num_shelter_bg;
	private double percent_shelter_bg;
	
	public ModifiedHAZUSShortTermShelterMethod(){
		// set the income factors
		this.income_factor = new double[5];
		income_factor[0] = income_factor_1;
		income_factor[1] = income_factor_2;
		income_factor[2] = income_factor_3;
		income_factor[3] = income_factor_4;
		income_factor[4] = income_factor_5;
		
		// set ethnic factors
		this.ethnic_factor = new double[5];
		ethnic_factor[0] = ethnic_factor_1;
		ethnic_factor[1] = ethnic_factor_2;
		ethnic_factor[2] = ethnic_factor_3;
		ethnic_factor[3] = ethnic_factor_4;
		ethnic_factor[4] = ethnic_factor_5;
		
		// set ownership factors
		this.ownership_factor = new double[2];
		ownership_factor[0] = ownership_factor_1;
		ownership_factor[1] = ownership_factor_2;
		
		// set age factors
		this.age_factor = new double[3];
		age_factor[0] = age_factor_1;
		age_factor[1] = age_factor_2;
		age_factor[2] = age_factor_3;
		
		this.computedNumShelter = false;
		this.num_shelter_bg = 0;
		this.percent_shelter_bg = 0.0;
	}
	
	/* The percentage of the population that needs short term shelter.
	 * 
	 * @param censusBlock Census block group feature.
	 * @param damageLevel Damage level.
	 * @return Percentage of population who needs short term shelter.
	 */
	public double computePercentShortTermShelterNeeds(Feature censusBlock, double damageLevel){
		this.censusBlock = censusBlock;
		
		// compute shelter needs for this block group
		if(!computedNumShelter){
			computeShortTermShelterNeeds(censusBlock, damageLevel);
		}
		
		// compute percent of population needing temporary shelter
		// in this block group
		double bg_total_pop_index = getDoubleAttribute("totpop");
		// When totpop is zero or negative, the percent stored by an earlier call is returned
		// unchanged.
		if(bg_total_pop_index > 0.0){
			// Example: 30 people needing shelter out of 1200 gives 2.5.
			percent_shelter_bg = ((double)num_shelter_bg * 100.0) / bg_total_pop_index;
		}
		
		return percent_shelter_bg;
	}
	
	/* The number of people who need short term shelter in a census block group.
	 * 
	 * @param censusBlock Census block group feature.
	 * @param damageLevel Damage level.
	 * @return Number of people who need short term shelter in a census block group.
	 */
	public int computeShortTermShelterNeeds(Feature censusBlock, double damageLevel){
		this.censusBlock = censusBlock;
		
		// 1. what percentage of the population falls into each of the income
		// classes found in the income factor table? 
		double tot_hh_bg_index = getDoubleAttribute("tot_hh");
		// households with income less than $10,000
		double hi_lt10 = getDoubleAttribute("hi_lt10");
		// households with income greater than $10,000 but less than $15,000
		double hi_1015 = getDoubleAttribute("hi_1015");
		// households with income greater than $15,000 but less than $25,000
		double hi_1520_2025 = getDoubleAttribute("hi_1520") + getDoubleAttribute("hi_2025");
		// households with income greater than $25,000 but less than $35,000
		double hi_2530_3035 = getDoubleAttribute("hi_2530") + getDoubleAttribute("hi_3035");
		// households with income greater than $35,000
		double hius = 1.0 - (hi_lt10 / tot_hh_bg_index) - (hi_1015 / tot_hh_bg_index) -
				(hi_1520_2025 / tot_hh_bg_index) - (hi_2530_3035 / tot_hh_bg_index);
		// Income class shares of households. The last class is the remainder after the four listed
		// classes, so the five shares sum to 1.
		double[] incomes = new double[]{hi_lt10/tot_hh_bg_index, hi_1015/tot_hh_bg_index, 
				hi_1520_2025/tot_hh_bg_index, hi_2530_3035/tot_hh_bg_index, hius};
		
		// 2. what percentage of the population falls into the ethnic class
		// found in the ethnic factor table?
		double totpop_bg_value = getDoubleAttribute("totpop");
		// Black non hispanic
		double black = getDoubleAttribute("p004005");
		// American indian or alaska native non-hispanic
		double aian_nonhispanic = getDoubleAttribute("p004006");
		// Hispanic
		double hispanic = getDoubleAttribute("p004002");
		// Asian non-hispanic
		double asian_nonhispanic = getDoubleAttribute("p004007");
		// The last ethnic share is the remainder after the four listed groups, so the five shares
		// sum to 1.
		double white = 1.0 - (black / totpop_bg_value) - (aian_nonhispanic / totpop_bg_value) -
				(hispanic / totpop_bg_value) - (asian_nonhispanic / totpop_bg_value);
		double[] ethnics = new double[]{black/totpop_bg_value, aian_nonhispanic/totpop_bg_value, 
						hispanic/totpop_bg_value, asian_nonhispanic/totpop_bg_value, white};
		
		// 3. what percentage of the population falls into the ownership class
		// found in the ownership factor table?
		// number owner occupied housing units
		double h_own = getDoubleAttribute("h_own");
		// number renter occupied housing units
		double h_rnt = getDoubleAttribute("h_rnt");
		// These shares sum to 1 only when h_own + h_rnt equals tot_hh.
		double[] ownerships = new double[]{h_own/tot_hh_bg_index, h_rnt/tot_hh_bg_index};
		
		// 4. what percentage of the population falls into the age class found
		// in the age factor table?
		double household_hhr_m_u5 = getDoubleAttribute("p012003");
		double household_hhr_m_5_9 = getDoubleAttribute("p012004");
		double household_hhr_m_10_14 = getDoubleAttribute("p012005");
		// Only a third of the 15-17 count enters age_under_20.
		double household_hhr_m_15_17 = getDoubleAttribute("p012006") / 3.0;
		double household_hhr_f_u5 = getDoubleAttribute("p012027");
		double household_hhr_f_5_9 = getDoubleAttribute("p012028");
		double household_hhr_f_10_14 = getDoubleAttribute("p012029");
		double household_hhr_f_15_17 = getDoubleAttribute("p012030") / 3.0;
		double age_under_20 =  (household_hhr_m_u5 + household_hhr_m_5_9 + 
				household_hhr_m_10_14 + household_hhr_m_15_17) +
				(household_hhr_f_u5 + household_hhr_f_5_9 + household_hhr_f_10_14 +
				household_hhr_f_15_17);
		
		double household_hhr_m_45_49 = getDoubleAttribute("p012020");
		double household_hhr_m_50_54 = getDoubleAttribute("p012021");
		double household_hhr_m_55_59 = getDoubleAttribute("p012022");
		double household_hhr_m_60_61 = getDoubleAttribute("p012023");
		double household_hhr_m_62_64 = getDoubleAttribute("p012024");
		double household_hhr_m_65_66 = getDoubleAttribute("p012025");
		
		double household_hhr_m_67_69 = getDoubleAttribute("p012044");
		double household_hhr_m_70_74 = getDoubleAttribute("p012045");
		double household_hhr_m_75_79 = getDoubleAttribute("p012046");
		double household_hhr_m_80_84 = getDoubleAttribute("p012047");
		double household_hhr_m_85 = getDoubleAttribute("p012048");
		double household_hhr_f_85 = getDoubleAttribute("p012049");
		
		double age_over_45 = household_hhr_m_45_49 + household_hhr_m_50_54 + 
				household_hhr_m_55_59 + household_hhr_m_60_61 +	household_hhr_m_62_64 + 
				household_hhr_m_65_66 + (household_hhr_m_67_69 + household_hhr_m_70_74 + 
				household_hhr_m_75_79 + household_hhr_m_80_84 + household_hhr_m_85 +
				household_hhr_f_85);
		
		// share of the population between the two other age classes
		double age_45_to_20 = 1.0 - age_under_20/totpop_bg_value - age_over_45/totpop_bg_value;
		
		// The middle class is the remainder, so the three age shares sum to 1. The order must
		// match age_factor.
		double[] ages = new double[]{age_under_20/totpop_bg_value, 
				age_45_to_20, age_over_45/totpop_bg_value};
		
		// loop through income factors
		double num_shelter_need_bg = 0.0;
		// Covers all 5 x 5 x 2 x 3 = 150 class combinations. The loop indices also index the
		// factor arrays, so a shorter factor array throws ArrayIndexOutOfBoundsException.
		for(int i=0; i<incomes.length; i++){
			double pop_income = incomes[i];
			double inc_iter_factor = this.income_factor[i];
			
			// loop through ethnic factors
			for(int j=0; j<ethnics.length; j++){
				double pop_ethnic = ethnics[j];
				double eth_iter_factor =  this.ethnic_factor[j];
				
				// loop through ownership factors
				for(int k=0; k<ownerships.length; k++){
					double pop_ownership = ownerships[k];
					double own_iter_factor =  this.ownership_factor[k];
					
					// loop through age factors
					for(int l=0; l<ages.length; l++){
						double pop_age = ages[l];
						double age_iter_factor = this.age_factor[l];
						
						// With the default weights, only income and ethnic factors count. For the
						// first income and ethnic class this gives 0.73*0.62 + 0.27*0.24 = 0.5174.
						// Ownership and age still act through their shares.
						double factors = (this.income_weight*inc_iter_factor) + 
								(this.ethnic_weight*eth_iter_factor) +
								(this.ownership_weight*own_iter_factor) +
								(this.age_weight*age_iter_factor);
						
						// Each cell's population share is the product of the four class shares,
						// treating the classes as independent.
						double num_shelter_inc_eth_bg = factors * pop_income * pop_ethnic * 
								pop_ownership * pop_age;
						
						num_shelter_need_bg = num_shelter_need_bg + num_shelter_inc_eth_bg;
					}
				}
			}
		}

		// TODO should this be multiplied by the total population
		// of the block group? or by the number of houses, or
		// something else?
		this.num_shelter_bg = (int)Math.round((num_shelter_need_bg * damageLevel * totpop_bg_value)/tot_hh_bg_index);
		
		// The stored count is the weighted sum times damageLevel times totpop / tot_hh, rounded to
		// the nearest int.
		return num_shelter_bg;
	}

	public double getIncomeWeight() {
		return income_weight;
	}

	public void setIncomeWeight(double income_weight) {
		this.income_weight = income_weight;
	}

	public double getEthnicWeight() {
		return ethnic_weight;
	}

	public void setEthnicWeight(double ethnic_weight) {
		this.ethnic_weight = ethnic_weight;
	}

	public double getOwnershipWeight() {
		return ownership_weight;
	}

	public void setOwnershipWeight(double ownership_weight) {
		this.ownership_weight = ownership_weight;
	}

	public double getAgeWeight() {
		return age_weight;
	}

	public void setAgeWeight(double age_weight) {
		this.age_weight = age_weight;
	}

	/**
	 * Returns the array this object holds, so changes to it alter later results.
	 */
	public double[] getIncomeFactor() {
		return income_factor;
	}

	/**
	 * Stores the given array itself, not a copy; it needs at least five entries.
	 */
	public void setIncomeFactor(double[] income_factor) {
		this.income_factor = income_factor;
	}

	public double[] getEthnicFactor() {
		return ethnic_factor;
	}

	public void setEthnicFactor(double[] ethnic_factor) {
		this.ethnic_factor = ethnic_factor;
	}

	public double[] getOwnershipFactor() {
		return ownership_factor;
	}

	public void setOwnershipFactor(double[] ownership_factor) {
		this.ownership_factor = ownership_factor;
	}

	public double[] getAgeFactor() {
		return age_factor;
	}

	public void setAgeFactor(double[] age_factor) {
		this.age_factor = age_factor;
	}

}
