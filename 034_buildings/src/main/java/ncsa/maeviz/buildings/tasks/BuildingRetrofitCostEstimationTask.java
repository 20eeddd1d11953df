package ncsa.maeviz.buildings.tasks;

import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.MatchUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compute the retrofit cost of each retrofit code level
 * 
 */
public class BuildingRetrofitCostEstimationTask extends SimpleFeatureTask {
	public static final String AS_BUILT_FRAGILITY_KEY = "Non-Retrofit Fragility ID Code";
	public static final String PROP_FRAGILITY_CODE = "Code";
	/**
	 * Code levels 0 to 3 are Pre, Low, Moderate and High. Index 0 is never a retrofit target.
	 */
	public static final int NUM_BUILDING_CODES = 4;

	// Columns of the retrofit cost table
	public static final int RETROFIT_STRUCTURE_TYPE_COL = 0;
	/**
	 * Cost table columns 2 to 4 feed levels 1 to 3. Column 1 is not read.
	 */
	public static final int LOW_COST_COL = 2;
	public static final int MOD_COST_COL = 3;
	public static final int HIGH_COST_COL = 4;

	// The retrofit cost table
	private TableDataset retrofitCostTable;

	// The fragility data set
	private FragilityDataset fragilities;

	// The fragility mapping
	private MappingDataset fragilityMapping;

	// Discount mapping
	private MappingDataset discountMapping;

	double discountRate;

	double[] total_retrofit_cost;

	public BuildingRetrofitCostEstimationTask() {
		super();
	}

	protected void preProcess() {
		discountRate = 0d;
		total_retrofit_cost = new double[NUM_BUILDING_CODES];
	}

	@Override
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		// sq_foot
		int sqFt_col = feature.getFeatureType().find("sq_foot");
		String sqFoot_Value = feature.getAttribute(sqFt_col).toString();
		double sqFoot = Double.parseDouble(sqFoot_Value);

		// struct_type
		int str_col = feature.getFeatureType().find("struct_typ");
		String str_typ = (String) feature.getAttribute(str_col);

		// Get the discount rate
		discountRate = getDiscountRate();

		FragilitySet fSet = null;

		// fragility code value
		try {
			fSet = FragilityMappingUtils.selectFragilitySet(fragilities,
					feature, fragilityMapping, AS_BUILT_FRAGILITY_KEY);
		} catch (NullPointerException npe) {
			error("Null pointer exception trying to find the as-built fragilities for building: " + feature.toString(), npe);
		} catch (FailedComparisonException fce) {
			error("Failed to find an as-built fragility curve for this building: "
					+ feature.toString(), fce);
		} catch (FragilityNotFoundException fnfe){
			warning("Did not find a fragility curve for this feature: " + feature.toString()
					+" in the fragility dataset, check to make sure your mapping file goes with this fragility dataset \n" + fnfe.getMessage());
		}
		
		// "currentcod" gets this placeholder when no as-built fragility set is found.
		String code_value = "Uknown";
		if (fSet != null) {
			code_value = fSet.getPropertyValue(PROP_FRAGILITY_CODE);

			// Compute the retrofit cost for each level of building code
			total_retrofit_cost = computeRetrofitCostEstimation(str_typ,
					sqFoot, code_value);

		}
		this.resultMap.put("currentcod", code_value);
		// Level 0 is never a target, so only indexes 1 to 3 are written.
		this.resultMap
				.put("tolow", total_retrofit_cost[1]);
		this.resultMap.put("tomoderate",
				total_retrofit_cost[2]);
		this.resultMap
				.put("tohigh", total_retrofit_cost[3]);

	}

	/**
	 * @return the discount rate mapped for the current feature, or 0 when
	 *         there is none
	 */
	private double getDiscountRate() {
		// The matched key is parsed as a fraction and applied as (1 - rate): 0.1 takes 10% off. A
		// failed match or a non-numeric key gives 0.
		double discountRate = 0d;
		if (discountMapping != null) {

			Map properties = MatchUtils.createPropertiesMap(feature);
			String discountCode = null;
			try {
				discountCode = MatchUtils.findMatchedKey(properties,
						discountMapping.getFilterMap());
			} catch (FailedComparisonException e) {
				// We will handle this as a null value
			}
			if (discountCode != null) {
				try {
					discountRate = Double.parseDouble(discountCode);
				} catch (NumberFormatException nfe) {
					warning("Check discount rate dataset for errors, defaulting to no discount.");
				}
			}
		}
		return discountRate;
	}

	/**
	 * Computes the estimated retrofit cost of a building from its current
	 * building code status to each higher target building code status. The
	 * output is a base 0 array of length NUM_BUILDING_CODES; levels at or
	 * below the current status, and levels without an available retrofit,
	 * stay zero.
	 * 
	 * @param str_typ
	 *            the structure type of the building
	 * @param sqFoot
	 *            the floor area of the building
	 * @param code_value
	 *            the current building code of the building
	 * @return the estimated retrofit cost for each code level
	 */
	public double[] computeRetrofitCostEstimation(String str_typ,
			double sqFoot, String code_value) {

		// find the index
		int currentBuildingCodeIndex = getCurrentBuildingCodeIndex(code_value);
		
		// Get the cost, low, medium, and high retrofit cost
		// for a given structure type
		double[] costRow = getRetrofitCost(str_typ);
		
		// The output array
		double[] costArray = new double[NUM_BUILDING_CODES];

		// Only upgrades to a higher code level get a cost
		if ((currentBuildingCodeIndex < 1)
				&& (isRetrofitAvailable("Low-Retrofit Fragility ID Code"))) {

			// The cost is the target level's cost minus the current level's cost, per square foot.
			// costRow[0] is always 0, so a pre-code building pays the full amount: (5 - 0) * 2000
			// * (1 - 0.1) = 9000.
			costArray[1] = (costRow[1] - costRow[currentBuildingCodeIndex]) 
					* sqFoot * (1 - discountRate);
		}

		if ((currentBuildingCodeIndex < 2)
				&& (isRetrofitAvailable("Mod-Retrofit Fragility ID Code"))) {

			costArray[2] = (costRow[2] - costRow[currentBuildingCodeIndex])
					* sqFoot * (1 - discountRate);
		}

		if ((currentBuildingCodeIndex < 3)
				&& (isRetrofitAvailable("High-Retrofit Fragility ID Code"))) {

			costArray[3] = (costRow[3] - costRow[currentBuildingCodeIndex])
					* sqFoot * (1 - discountRate);
		}
		return costArray;

	}

	/**
	 * @param codeValue
	 * @return the index of the building code level, 0 for pre-code or unknown
	 */
	private int getCurrentBuildingCodeIndex(String codeValue) {
		int returnIndex = 0;
		// Matches are exact except High, which matches any value ending in "High-Code". Anything
		// unmatched counts as pre-code.
		if (codeValue.equals("Pre-Code")) {
			returnIndex = 0;
		} else if (codeValue.equals("Low-Code")) {
			returnIndex = 1;
		} else if (codeValue.equals("Moderate-Code")) {
			returnIndex = 2;
		} else if (codeValue.endsWith("High-Code")) {
			returnIndex = 3;
		}
		return returnIndex;
	}

	/**
	 * Get low, medium, high cost for a given structure type
	 * 
	 * @param str_typ
	 * @return the costs indexed by building code level
	 */
	private double[] getRetrofitCost(String str_typ) {
		// The first row matching ignoring case wins. With no match every cost is 0. Index 0 always
		// stays 0.
		DefaultTableModel table_data = retrofitCostTable.getTableModel();
		double[] costRow = new double[NUM_BUILDING_CODES];
		for (int i = 0; i < table_data.getRowCount(); i++) {
			if (((String) table_data.getValueAt(i, RETROFIT_STRUCTURE_TYPE_COL))
					.equalsIgnoreCase(str_typ)) {
				costRow[1] = Double
						.parseDouble(table_data.getValueAt(i, LOW_COST_COL)
								.toString());
				costRow[2] = Double
						.parseDouble(table_data.getValueAt(i, MOD_COST_COL)
								.toString());
				costRow[3] = Double
						.parseDouble(table_data.getValueAt(i, HIGH_COST_COL)
								.toString());
				i = table_data.getRowCount();
			}
		}
		return costRow;
	}

	/**
	 * Any of the caught exceptions counts as no retrofit being available.
	 */
	private boolean isRetrofitAvailable(String retrofitKey) {
		boolean retofitAvailable = false;
		try{
			FragilitySet fSet = FragilityMappingUtils.selectFragilitySet(fragilities,
					feature, fragilityMapping, retrofitKey);
			retofitAvailable = (fSet != null);
		} catch(FailedComparisonException fce){
			retofitAvailable= false;
		} catch (NullPointerException npe){
			retofitAvailable = false;
		} catch (FragilityNotFoundException fne){
			retofitAvailable = false;
		}
		return retofitAvailable;
	}

	public void setRetrofitCostTable(TableDataset retrofitCostTable) {
		this.retrofitCostTable = retrofitCostTable;
	}

	public TableDataset getRetrofitCostTable() {
		return retrofitCostTable;
	}

	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

	public FragilityDataset getFragilityDataset() {
		return this.fragilities;
	}

	public void setFragilityMapping(MappingDataset fragilityMapping) {
		this.fragilityMapping = fragilityMapping;
	}

	public MappingDataset getFragilityMapping() {
		return this.fragilityMapping;
	}

	public void setDiscountMapping(MappingDataset discountMapping) {
		this.discountMapping = discountMapping;
	}

	public MappingDataset getDiscountMapping() {
		return this.discountMapping;
	}

}
