package ncsa.maeviz.socialscience.tasks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ncsa.analysis.elf.tasks.SimpleTableTask;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Computes one utility row per input row from its achievement percentage columns. Per-objective
 * values come from objectiveFactors, keyed by objective name, in the form "<magnifying
 * factor>__<utility weight>".
 */
public class TempHousingMAUTask extends SimpleTableTask {
	private final Logger logger = Logger.getLogger(this.getClass());
	Map<String, String> objectiveFactors;

	TableDataset resultMetrics;
	TextFilesDataset analyzedData;
	
	// This method is left empty on purpose. Output rows are written as each
	// point is handled.
	@Override
	protected void addResults() throws ScriptExecutionException {
		
	}

	/*
	 * Input table is a table dataset with these headings:
     * 
     * 		Solution Id, <SolutionObjective1>, ... ,<SolutionObjectiveN>
     * 
     * As well as several achievement percent fields like this:
     * 
     *      <SolutionObjective1 (Achievement Pct)>, ... ,<SolutionObjectiveN (Achievement Pct)>
     * 
     * Output table is a table dataset with these headings:
     * 
     *      Solution Id, Overall Utility, <SolutionObjective1Utility>,...,<SolutionObjectiveNUtility>
	 */
	@Override
	protected void handlePoint(IProgressMonitor monitor)
			throws ScriptExecutionException {
		// Ensure that output has header
		ensureOutputHasColumns();
		
		Vector row = getRow();
		// Insertion order must match the order of the "...Utility" columns from
		// ensureOutputHasColumns, because values are copied into the row by position.
		Map<String, Double> achievementScores = new LinkedHashMap<String, Double>();
		double overallUtility = 0;
		int i = 0;
		List<String> columns = new LinkedList<String>();
		columns.add("Solution");
		columns.add("Utility");
		String sSolution = row.get(0).toString();
		
		for (Object obj : row) {
			// i follows the cell's column index, so it is advanced for every cell, not only for
			// achievement columns.
			String sObjective = getTableDataset().getTableModel().getColumnName(i);
			String sValueAsPercent = obj.toString();
			
			if(sObjective.endsWith(" (Achievement Pct)")){
				// Removing (Achievement Pct) to put it in achievementScores obj
				sObjective = sObjective.replace(" (Achievement Pct)", "");
				
				double dAchievementValue = Double.parseDouble(sValueAsPercent);
				// Get the value from objectiveFactors which has magnifying factor, utility weight in it
				String sValue = objectiveFactors.get(sObjective);
				
				int index = 0;
				// Part 0 is the magnifying factor and part 1 is the utility weight.
				String[] sParts = sValue.split("__");
				double dMagnifyingFactor = 1;
				double dUtilityWeight = 1;
				double dUtility = 0;
					
				if (sParts.length > 1 && sParts[0] != null && sParts[1] != null) {
					dMagnifyingFactor = Double.parseDouble(sParts[index++]);
					dUtilityWeight = Double.parseDouble(sParts[index++]);
				} 
				else{
					logger.error("magnifying factor or utility weight is null:"+sValue);
					throw new ScriptExecutionException();
				}
				
				// Example: 80% achievement with factor 2 gives 0.8^2 = 0.64. With weight 0.5 this
				// adds 0.32 to the overall utility.
				dUtility = Math.pow( dAchievementValue / 100, dMagnifyingFactor);    								
			
				achievementScores.put(sObjective, dUtility);
				overallUtility += dUtility * dUtilityWeight;
				
			}
	    	
			i++;
		}

		// Two extra slots hold the solution id and the overall utility, ahead of the per-objective
		// utilities.
		Object [] resultData = new Object[achievementScores.size() + 2];
		int j = 0;
		resultData[j++] = sSolution;
	    resultData[j++] = overallUtility;
		
		for (Iterator itr = achievementScores.values().iterator(); itr.hasNext();) {
			Double dVal = (Double) itr.next();
			resultData[j++] = dVal;
		}
	    outputTable.addRow(resultData);
	}
	
	private void ensureOutputHasColumns() {
		
		// The header is built on the first point only. Later points find columns already present.
		if (this.outputTable.getColumnCount() > 0) {
			return;
		}
		// Add Solution and Overall Utility columns
		outputTable.addColumn("Solution Id");
		outputTable.addColumn("Overall Utility");
		
		int cnt = getTableDataset().getTableModel().getColumnCount();
		for (int i = 0; i < cnt; i++) {
			String sObjective = getTableDataset().getTableModel().getColumnName(i);
			if (sObjective.endsWith(" (Achievement Pct)")) {
				// Removing (Achievement Pct) to create new column in outputTable
				sObjective = sObjective.replace(" (Achievement Pct)", "");

				// No space is inserted, so "Cost" becomes "CostUtility".
				outputTable.addColumn(sObjective + "Utility");
			}
		}
	}

	public Map<String, String> getObjectiveFactors() {
		return objectiveFactors;
	}

	public void setObjectiveFactors(Map<String, String> objectiveFactors) {
		this.objectiveFactors = objectiveFactors;
	}

	public TableDataset getResultMetrics() {
		return resultMetrics;
	}

	public void setResultMetrics(TableDataset resultMetrics) {
		this.resultMetrics = resultMetrics;
	}

	public TextFilesDataset getAnalyzedData() {
		return analyzedData;
	}

	public void setAnalyzedData(TextFilesDataset analyzedData) {
		this.analyzedData = analyzedData;
	}

}
