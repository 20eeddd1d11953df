/*
 * Estimates a repair cost for each building feature: floor area × meandamage × the ReplacementMean
 * of the cost table row whose StructureType matches the feature's struct_typ. The result is stored
 * in resultMap under "repaircost".
 */
package ncsa.maeviz.buildings.tasks;

import java.util.Map;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildingRepairCostTask extends SimpleFeatureTask {

	private TableDataset repairCostData;
	private double repair_cost;

	@Override
	protected void preProcess() throws ScriptExecutionException {
		repair_cost = 0.0;
	}

	@Override
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		// struct_typ
		int str_col = feature.getFeatureType().find("struct_typ");
		// sq_foot
		int sqft_col = feature.getFeatureType().find("sq_foot");
		// meandamage
		int mea_col = feature.getFeatureType().find("meandamage");
		// All three columns must exist. Otherwise the value from the previous feature, or 0 after
		// preProcess, is written.
		if ((str_col != -1) && (sqft_col != -1) && (mea_col != -1)) {
			double rep_co = getRepairCostMultiplier((String) feature.getAttribute(str_col));
			// For example, 2000 square feet × 0.1 mean damage × 150 gives 30000.
			repair_cost = Double.parseDouble(feature.getAttribute(sqft_col)
					.toString())
					* (Double) feature.getAttribute(mea_col) * rep_co;
		}
		this.resultMap.put("repaircost", repair_cost);
	}

	public void setRepairCostData(TableDataset repairCostData) {
		this.repairCostData = repairCostData;

	}

	/**
	 * Matches StructureType case-insensitively. An unmatched type returns 0, making the repair
	 * cost 0.
	 */
	private double getRepairCostMultiplier(String str_typ) {
 		double repair_mult = 0;
 		ITableDataModel tableDataModel = repairCostData.getTableDataModel();
 		for(int i=0; i<tableDataModel.getRowCount(); i++){
 			Map row = tableDataModel.getRow(i);
 			String structType = (String) row.get("StructureType");
 			if(structType.equalsIgnoreCase(str_typ)){
 				Object o = row.get("ReplacementMean");
 				repair_mult = Double.parseDouble(o.toString());
 				// Setting i to the row count ends the loop, so the first matching row wins.
 				i = tableDataModel.getRowCount();
 			}
 		}
 		return repair_mult;
	}
}
