package ncsa.maeviz.socialscience.tasks;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.util.FeatureUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * Computes the requirements for a given shelter or feature at a certain number over a period of time.
 *
 */
public class ComputeShelterRequirements extends SimpleFeatureTask {
	private final Logger logger = Logger.getLogger(getClass());

	// data entry
	private int totalSpacePerPerson, totalSleepSpacePerPerson, cotsPerPerson,
			blanketsPerPerson, peoplePerToilet, peoplePerSink,
			peoplePerRefuseContainer, drinkingWaterPerPerson,
			washWaterPerPerson, otherWaterPerPerson, waterPerTruck,
			icePerPerson, icePerTruck, caloriesPerPerson, freshFoodPerPerson,
			mrePerPerson, mrePerTruck, adminStaffPerShelter,
			foodStaffPerShelter, distributionStaffPerShelter;
	
	// percentage by which the shelter population shrinks per day
	private double shelterPopulationReduction;

	// people per shelter
	private int shelterSize;

	/**
	 * These hold results for the feature last handled. Every call to handleFeature overwrites all
	 * of them.
	 */
	private double sleepSpace, totalSpace, numCots, numBlankets,
			numToilets, numSinks, numGarbageCans, drinkingWaterDay1,
			drinkingWaterDay3, drinkingWaterDay7, drinkingWaterTrucksDay1,
			drinkingWaterTrucksDay3, drinkingWaterTrucksDay7, iceDay1,
			iceDay3, iceDay7, iceTrucksDay1, iceTrucksDay3, iceTrucksDay7,
			numMREDay1, numMREDay3, numMREDay7, numMRETrucksDay1,
			numMRETrucksDay3, numMRETrucksDay7, numKCalDay1, numKCalDay3,
			numKCalDay7, freshFoodDay1, freshFoodDay3, freshFoodDay7,
			numStaffShelter, numStaffFeeding, numStaffDistribution;

	
	/**
	 * Whether the computed staff counts are added to the shelter population
	 */
	private boolean staffIncluded = false;
	
	/**
	 * Validates the shelter size
	 */
	
	@Override
	public void preProcess() {
		
		//validate shelter size here
		if (shelterSize <= 0) {
			// A shelterSize of zero would make the double divisions in handleFeature yield
			// Infinity or NaN rather than throw.
			error("Shelter size was less than or equal to zero!", new ScriptExecutionException("Illegal shelter size"));
		}
		
	}

	/**
	 * Computes every requirement for the current feature and writes it into resultMap. The staff
	 * counts are computed first because getShelterPopulation reads them when staffIncluded is set.
	 */
	@Override
	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		// The cast fails with a ClassCastException if the numshelter attribute is not an Integer,
		// and unboxing throws a NullPointerException if it is null. The value is the number of
		// people sheltered, not the number of shelters.
		final int numShelter = (Integer) feature.getAttribute(FeatureUtils.findColumn(feature, "numshelter"));
		// get number of each staff type to use in day casting
		numStaffShelter = (numShelter / (double) shelterSize * adminStaffPerShelter);
		// The double cast on shelterSize keeps fractional shelters. For example, 250 people with
		// shelterSize 100 gives 2.5 shelters, and with 3 admin staff per shelter that is 7.5
		// staff. Integer division would give 2 shelters and 6 staff. Staff counts are not rounded.
		numStaffFeeding = (numShelter / (double) shelterSize * foodStaffPerShelter);
		numStaffDistribution = (numShelter / (double) shelterSize * distributionStaffPerShelter);

		// calculated day 1
		final double population1 = getShelterPopulation(1, numShelter);

		// Space, cots, blankets, toilets, sinks and refuse containers are computed only for the
		// day 1 population.
		totalSpace = population1 * totalSpacePerPerson;
		sleepSpace = population1 * totalSleepSpacePerPerson;
		numCots = cotsPerPerson * population1;
		numBlankets = blanketsPerPerson * population1;
		// population1 is a double, so these divisions are floating point. Results are fractional,
		// and a zero divisor gives Infinity instead of an exception.
		numToilets = population1 / peoplePerToilet;
		numSinks = population1 / peoplePerSink;
		numGarbageCans = population1 / peoplePerRefuseContainer;
		// The per-person total is the sum of drinking, wash and other water. So the watday values
		// and their truck counts cover all three kinds of water, not only drinking water.
		final int totalWaterPerPerson = drinkingWaterPerPerson + washWaterPerPerson
				+ otherWaterPerPerson;
		drinkingWaterDay1 = population1 * totalWaterPerPerson;

		// calculated day 3
		final double population3 = getShelterPopulation(3, numShelter);

		drinkingWaterDay3 = population3 * totalWaterPerPerson;

		// calculated day 7
		final double population7 = getShelterPopulation(7, numShelter);

		// Day 7 uses the same linear reduction, so with a large enough reduction the population,
		// and every quantity derived from it, can turn negative.
		drinkingWaterDay7 = population7 * totalWaterPerPerson;

		// Truck counts are plain quotients and are not rounded up. A zero per-truck capacity gives
		// Infinity, or NaN when the amount is also zero.
		drinkingWaterTrucksDay1 = drinkingWaterDay1 / waterPerTruck;
		drinkingWaterTrucksDay3 = drinkingWaterDay3 / waterPerTruck;
		drinkingWaterTrucksDay7 = drinkingWaterDay7 / waterPerTruck;

		iceDay1 = population1 * icePerPerson;
		iceDay3 = population3 * icePerPerson;
		iceDay7 = population7 * icePerPerson;

		iceTrucksDay1 = iceDay1 / icePerTruck;
		iceTrucksDay3 = iceDay3 / icePerTruck;
		iceTrucksDay7 = iceDay7 / icePerTruck;

		numMREDay1 = population1 * mrePerPerson;
		numMREDay3 = population3 * mrePerPerson;
		numMREDay7 = population7 * mrePerPerson;

		numMRETrucksDay1 = numMREDay1 / mrePerTruck;
		numMRETrucksDay3 = numMREDay3 / mrePerTruck;
		numMRETrucksDay7 = numMREDay7 / mrePerTruck;

		numKCalDay1 = population1 * caloriesPerPerson;
		numKCalDay3 = population3 * caloriesPerPerson;
		numKCalDay7 = population7 * caloriesPerPerson;

		freshFoodDay1 = population1 * freshFoodPerPerson;
		freshFoodDay3 = population3 * freshFoodPerPerson;
		freshFoodDay7 = population7 * freshFoodPerPerson;

		// stuffing results back into feature map
		resultMap.put("total_spac", totalSpace);
		// Every result key is ten characters or fewer, with longer words cut off. New keys should
		// stay within that length to match.
		resultMap.put("sleep_spac", sleepSpace);
		resultMap.put("num_cots", numCots);
		resultMap.put("num_blanke", numBlankets);
		resultMap.put("num_toilet", numToilets);
		resultMap.put("num_sinks", numSinks);
		resultMap.put("num_garbag",
				numGarbageCans);
		resultMap.put("watday1", drinkingWaterDay1);
		resultMap.put("watday3", drinkingWaterDay3);
		resultMap.put("watday7", drinkingWaterDay7);
		resultMap.put("watday1tl", drinkingWaterTrucksDay1);
		resultMap.put("watday3tl", drinkingWaterTrucksDay3);
		resultMap.put("watday7tl", drinkingWaterTrucksDay7);
		resultMap.put("iceday1", iceDay1);
		resultMap.put("iceday3", iceDay3);
		resultMap.put("iceday7", iceDay7);
		resultMap.put("iceday1tl", iceTrucksDay1);
		resultMap.put("iceday3tl", iceTrucksDay3);
		resultMap.put("iceday7tl", iceTrucksDay7);
		resultMap.put("mreday1", numMREDay1);
		resultMap.put("mreday3", numMREDay3);
		resultMap.put("mreday7", numMREDay7);
		resultMap.put("mreday1tl", numMRETrucksDay1);
		resultMap.put("mreday3tl", numMRETrucksDay3);
		resultMap.put("mreday7tl", numMRETrucksDay7);
		resultMap.put("kcalday1", numKCalDay1);
		resultMap.put("kcalday3", numKCalDay3);
		resultMap.put("kcalday7", numKCalDay7);
		resultMap.put("frfoodday1", freshFoodDay1);
		resultMap.put("frfoodday3", freshFoodDay3);
		resultMap.put("frfoodday7", freshFoodDay7);
		resultMap.put("sheltstaff", numStaffShelter);
		resultMap.put("foodstaff", numStaffFeeding);
		resultMap.put("distrstaff", numStaffDistribution);
		}

	/**
	 * Returns the population figure used for a given day. It is day times numShelter, minus a
	 * linear reduction of shelterPopulationReduction percent of numShelter for each day after the
	 * first. Day 1 therefore never has a reduction. For example, numShelter 100 and reduction 10
	 * give 100 on day 1, 280 on day 3 (300 - 20) and 640 on day 7 (700 - 60).
	 */
	private double getShelterPopulation(final int day, final int numShelter) {
		double returnMe = day * numShelter - numShelter * (((double) (day - 1) * shelterPopulationReduction) / 100d);
		
		// This reads the three staff fields, so handleFeature must set them for the current
		// feature before calling this. Otherwise the previous feature's staff counts, or zero, are
		// added.
		if (staffIncluded) {
			// Staff are scaled by day just like numShelter. For example, 7.5 staff in total adds
			// 22.5 on day 3.
			returnMe += day * (numStaffDistribution + numStaffFeeding + numStaffShelter);
		}
		
		return returnMe;
	}

	/**
	 * 
	 * @return the totalSpacePerPerson
	 */
	public int getTotalSpacePerPerson() {
		return totalSpacePerPerson;
	}

	/**
	 * Sets an instance variable.
	 * @param totalSpacePerPerson
	 */
	public void setTotalSpacePerPerson(int totalSpacePerPerson) {
		this.totalSpacePerPerson = totalSpacePerPerson;
	}
	
	/**
	 * Returns the instance variable.
	 * @return the totalSleepSpacePerPerson
	 */
	public int getTotalSleepSpacePerPerson() {
		return totalSleepSpacePerPerson;
	}

	/**
	 * Sets an instance variable
	 * @param totalSleepSpacePerPerson
	 */
	public void setTotalSleepSpacePerPerson(int totalSleepSpacePerPerson) {
		this.totalSleepSpacePerPerson = totalSleepSpacePerPerson;
	}
	
	/**
	 * Retrieves an instance variable
	 * 
	 * @return the cotsPerPerson
	 */
	public int getCotsPerPerson() {
		return cotsPerPerson;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param cotsPerPerson
	 */
	public void setCotsPerPerson(int cotsPerPerson) {
		this.cotsPerPerson = cotsPerPerson;
	}
	
	/**
	 * 
	 * Retrieves an instance variable
	 * 
	 * @return the blanketsPerPerson
	 */
	public int getBlanketsPerPerson() {
		return blanketsPerPerson;
	}

	/**
	 * @param blanketsPerPerson the blanketsPerPerson to set
	 */
	public void setBlanketsPerPerson(int blanketsPerPerson) {
		this.blanketsPerPerson = blanketsPerPerson;
	}

	/**
	 * @param peoplePerSink the peoplePerSink to set
	 */
	public void setPeoplePerSink(int peoplePerSink) {
		this.peoplePerSink = peoplePerSink;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the peoplePerSink
	 */
	public int getPeoplePerSink() {
		return peoplePerSink;
	}
	
	/**
	 * Retrieves an instance variable
	 * @return the drinkingWaterPerPerson
	 */
	public int getDrinkingWaterPerPerson() {
		return drinkingWaterPerPerson;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param drinkingWaterPerPerson
	 */
	public void setDrinkingWaterPerPerson(int drinkingWaterPerPerson) {
		this.drinkingWaterPerPerson = drinkingWaterPerPerson;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the washWaterPerPerson
	 */
	public int getWashWaterPerPerson() {
		return washWaterPerPerson;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param washWaterPerPerson
	 */
	public void setWashWaterPerPerson(int washWaterPerPerson) {
		this.washWaterPerPerson = washWaterPerPerson;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the otherWaterPerPerson
	 */
	public int getOtherWaterPerPerson() {
		return otherWaterPerPerson;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param otherWaterPerPerson
	 */
	public void setOtherWaterPerPerson(int otherWaterPerPerson) {
		this.otherWaterPerPerson = otherWaterPerPerson;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the waterPerTruck
	 */
	public int getWaterPerTruck() {
		return waterPerTruck;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param waterPerTruck
	 */
	public void setWaterPerTruck(int waterPerTruck) {
		this.waterPerTruck = waterPerTruck;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the icePerPerson
	 */
	public int getIcePerPerson() {
		return icePerPerson;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param icePerPerson
	 */
	public void setIcePerPerson(int icePerPerson) {
		this.icePerPerson = icePerPerson;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the icePerTruck
	 */
	public int getIcePerTruck() {
		return icePerTruck;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param icePerTruck
	 */
	public void setIcePerTruck(int icePerTruck) {
		this.icePerTruck = icePerTruck;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the caloriesPerPerson
	 */
	public int getCaloriesPerPerson() {
		return caloriesPerPerson;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param caloriesPerPerson
	 */
	public void setCaloriesPerPerson(int caloriesPerPerson) {
		this.caloriesPerPerson = caloriesPerPerson;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the freshFoodPerPerson
	 */
	public int getFreshFoodPerPerson() {
		return freshFoodPerPerson;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param freshFoodPerPerson
	 */
	public void setFreshFoodPerPerson(int freshFoodPerPerson) {
		this.freshFoodPerPerson = freshFoodPerPerson;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the mrePerPerson
	 */
	public int getMrePerPerson() {
		return mrePerPerson;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param mrePerPerson
	 */
	public void setMrePerPerson(int mrePerPerson) {
		this.mrePerPerson = mrePerPerson;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the mrePerTruck
	 */
	public int getMrePerTruck() {
		return mrePerTruck;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param mrePerTruck
	 */
	public void setMrePerTruck(int mrePerTruck) {
		this.mrePerTruck = mrePerTruck;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the adminStaffPerShelter
	 */
	public int getAdminStaffPerShelter() {
		return adminStaffPerShelter;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param adminStaffPerShelter
	 */
	public void setAdminStaffPerShelter(int adminStaffPerShelter) {
		this.adminStaffPerShelter = adminStaffPerShelter;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the foodStaffPerShelter
	 */
	public int getFoodStaffPerShelter() {
		return foodStaffPerShelter;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param foodStaffPerShelter
	 */
	public void setFoodStaffPerShelter(int foodStaffPerShelter) {
		this.foodStaffPerShelter = foodStaffPerShelter;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the distributionStaffPerShelter
	 */
	public int getDistributionStaffPerShelter() {
		return distributionStaffPerShelter;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param distributionStaffPerShelter
	 */
	public void setDistributionStaffPerShelter(int distributionStaffPerShelter) {
		this.distributionStaffPerShelter = distributionStaffPerShelter;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the peoplePerToilet
	 */
	public int getPeoplePerToilet() {
		return peoplePerToilet;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param peoplePerToilet
	 */
	public void setPeoplePerToilet(int peoplePerToilet) {
		this.peoplePerToilet = peoplePerToilet;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the peoplePerRefuseContainer
	 */
	public int getPeoplePerRefuseContainer() {
		return peoplePerRefuseContainer;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param peoplePerRefuseContainer
	 */
	public void setPeoplePerRefuseContainer(int peoplePerRefuseContainer) {
		this.peoplePerRefuseContainer = peoplePerRefuseContainer;
	}
	
	/**
	 * Retrieves an instance variable
	 * 
	 * @return the shelterPopulationReduction
	 */
	public double getShelterPopulationReduction() {
		return shelterPopulationReduction;
	}
	
	/**
	 * Sets an instance variable
	 * 
	 * @param scale
	 */
	public void setShelterPopulationReduction(double scale) {
		// The value is a percentage per day, so 10 means 10 percent, not 0.1.
		this.shelterPopulationReduction = scale;
	}
	
	/**
	 * Retrieves an instance variable
	 * 
	 * @return the staffIncluded flag
	 */
	public boolean isStaffIncluded() {
		return staffIncluded;
	}

	/**
	 * Sets an instance variable
	 * 
	 * @param b
	 */
	public void setStaffIncluded(boolean b) {
		// When true, the day-scaled staff counts are added to every daily population. All day 1, 3
		// and 7 supplies then include staff.
		this.staffIncluded = b;
	}

	/**
	 * Retrieves an instance variable
	 * 
	 * @return the shelterSize
	 */
	public int getShelterSize() {
		return shelterSize;
	}
	
	/**
	 * Sets an instance variable
	 * @param shelterSize
	 */
	public void setShelterSize(int shelterSize) {
		// Must be greater than zero; preProcess checks this.
		this.shelterSize = shelterSize;
	}
}
