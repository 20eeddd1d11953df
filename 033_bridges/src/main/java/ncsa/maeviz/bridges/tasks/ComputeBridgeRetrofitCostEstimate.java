/*
 * Prices five bridge retrofit types (eb, sj, rc, se and sk) for each feature and writes each
 * estimate to resultMap under its lowercase code. A type is priced only when FragilityMappingUtils
 * finds a fragility set for the feature under that type's ID code, using the datasets given to
 * setFragilities and setMapping. The estimate is length times width, both read from str_lng and
 * dckwidth and scaled by the conversion factor, times the CostPerSQFT found in the retrofit cost
 * table for that code. All three setters must be called before features are handled.
 */
package ncsa.maeviz.bridges.tasks;

import java.util.Map;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ComputeBridgeRetrofitCostEstimate extends SimpleFeatureTask {
	
	/**
	 * Keys read from each row map of the retrofit cost table.
	 */
	private static final String COL_HEADER_TYPECODE  = "TypeCode";
	private static final String COL_HEADER_COSTPERSQFT  = "CostPerSQFT";
	
	//Retrofit Types
	public static final String COL_RETROFIT_EB  = "eb";
	public static final String COL_RETROFIT_SJ  = "sj";
	public static final String COL_RETROFIT_RC  = "rc";
	public static final String COL_RETROFIT_SE  = "se";
	public static final String COL_RETROFIT_SK  = "sk";
	
	private TableDataset retrofitCostData;

	private FragilityDataset fragilities;
	private MappingDataset mapping;

	/**
	 * Reset to 0.0 in preProcess. handleFeature never resets them, so a type unavailable for a
	 * feature is written with the value the field currently holds.
	 */
	private double retrofit_eb;
	private double retrofit_sj;
	private double retrofit_rc;
	private double retrofit_se;
	private double retrofit_sk;
	
	protected void preProcess() throws ScriptExecutionException {
		retrofit_eb = 0.0;
		retrofit_sj = 0.0;
		retrofit_rc = 0.0;
		retrofit_se = 0.0;
		retrofit_sk = 0.0;
	}

	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {
		
		int strLngIndex = feature.getFeatureType().find("str_lng");
		int dckWidthIndex = feature.getFeatureType().find("dckwidth");
		
		// A missing dimension stays 0.0, which makes every estimate for the feature 0.0.
		double length = 0.0;
		if (strLngIndex != -1) {
			length = getDecimetersAsFeet(Double.parseDouble(feature.getAttribute(strLngIndex).toString()));
		}

		double width = 0.0;
		if (dckWidthIndex != -1) {
			width = getDecimetersAsFeet(Double.parseDouble(feature.getAttribute(dckWidthIndex).toString()));
		}
		
		//Get retrofit cost for each available retrofit type
		if( isRetrofitAvailable("Elastomeric Bearing Retrofit Fragility ID Code")) {
			retrofit_eb = getRetrofitCostEstimate(length, width, getCostMultiplier(COL_RETROFIT_EB));
		}
		if( isRetrofitAvailable("Steel Jacket Retrofit Fragility ID Code")) {
			retrofit_sj = getRetrofitCostEstimate(length, width, getCostMultiplier(COL_RETROFIT_SJ));
		}
		if( isRetrofitAvailable("Restrainer Cables Retrofit Fragility ID Code")) {
			retrofit_rc = getRetrofitCostEstimate(length, width, getCostMultiplier(COL_RETROFIT_RC));
		}
		if( isRetrofitAvailable("Seat Extender Retrofit Fragility ID Code")) {
			retrofit_se = getRetrofitCostEstimate(length, width, getCostMultiplier(COL_RETROFIT_SE));
		}
		if( isRetrofitAvailable("Shear Key Retrofit Fragility ID Code")) {
			retrofit_sk = getRetrofitCostEstimate(length, width, getCostMultiplier(COL_RETROFIT_SK));
		}
		
		resultMap.put(COL_RETROFIT_EB, retrofit_eb);
		resultMap.put(COL_RETROFIT_SJ, retrofit_sj);
		resultMap.put(COL_RETROFIT_RC, retrofit_rc);
		resultMap.put(COL_RETROFIT_SE, retrofit_se);
		resultMap.put(COL_RETROFIT_SK, retrofit_sk);

	}

	/**
	 * Returns CostPerSQFT from the first row whose TypeCode matches, ignoring case, or 0.0 when no
	 * row matches. A non-numeric cost string throws NumberFormatException.
	 */
	private double getCostMultiplier(String typeCode) {
		double costPerSqft = 0.0;
		ITableDataModel tableDataModel = retrofitCostData.getTableDataModel();
		
		for (int j = 0; j < tableDataModel.getRowCount(); j++) {
			Map rowMap = tableDataModel.getRow(j);
			
			String type = (String) rowMap.get(COL_HEADER_TYPECODE);
			if (type.equalsIgnoreCase(typeCode)) {
				String costSqft = (String) rowMap.get(COL_HEADER_COSTPERSQFT);
				costPerSqft = Double.parseDouble(costSqft);
				// Jumping j to the row count stops the scan after the first match.
				j = tableDataModel.getRowCount();  
			}
		}
		return costPerSqft;
	}

	private double getRetrofitCostEstimate(double length, double width,
			double multiplier) {
		// For example, 100 ft by 40 ft at 25 per square foot gives 100000.
		return (length * width * multiplier);
	}

	/**
	 * Uses the same factor as the repair cost task: 10 becomes 3.2808399.
	 */
	public double getDecimetersAsFeet(double decimeters) {
		double conversion_factor = 0.32808399;
		return decimeters * conversion_factor;
	}
	
	/**
	 * Any of the three caught exceptions counts as "not available", so gaps in the fragility or
	 * mapping data leave that retrofit unpriced instead of stopping the task.
	 */
	private boolean isRetrofitAvailable(String fragilityId) {
		boolean retrofitAvailable = false;
		
		try {
			if (FragilityMappingUtils.selectFragilitySet(fragilities, feature, mapping, fragilityId) != null) {
				retrofitAvailable = true;
			} 
		} catch (FailedComparisonException e) {
			retrofitAvailable = false;
		} catch (NullPointerException e2) {
			retrofitAvailable = false;
		} catch (FragilityNotFoundException e3) {
			retrofitAvailable = false;
		}
		
		return retrofitAvailable;
	}

	
	public void setRetrofitCostData(TableDataset retrofitCostData) {
		this.retrofitCostData = retrofitCostData;
	}
	
	public void setMapping(MappingDataset mapping) {
		this.mapping = mapping;
	}
	
	public void setFragilities(FragilityDataset fragilities) {
		this.fragilities = fragilities;
	}

}
