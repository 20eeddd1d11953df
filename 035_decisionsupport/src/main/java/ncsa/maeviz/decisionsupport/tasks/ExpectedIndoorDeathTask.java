/*
 * Computes expected indoor deaths for each feature by handing the death fraction table, collapse
 * rate table and event time to a new IndoorDeaths object, then stores the result in resultMap
 * under "death". The setters supply the tables and time, and handleFeature passes whatever they
 * hold at that point.
 */
package ncsa.maeviz.decisionsupport.tasks;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.decisionsupport.types.IndoorDeaths;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExpectedIndoorDeathTask extends SimpleFeatureTask
{ 
	 private TableDataset deathFractionTable;
	 private TableDataset collapseRateTable; 	 
	 private String timeOfEvent;

	 private double expectedDeaths;
	 
	 public ExpectedIndoorDeathTask()
	 {

	 }

	 public void preProcess() throws ScriptExecutionException
	 {
		 // Only resets the held value; each feature then overwrites it rather than adding to it.
		 expectedDeaths = 0.0;
	 }
	
	 protected void handleFeature(IProgressMonitor monitor) 
 			throws ScriptExecutionException 
     {
		 // A new IndoorDeaths is built for every feature, so no state carries between features
		 // through that object.
		 IndoorDeaths deaths = new IndoorDeaths();
		 deaths.setDeathFractionTable(deathFractionTable);
		 deaths.setCollapseRateTable(collapseRateTable); 
		 expectedDeaths = deaths.computeExpectedDeaths(feature, timeOfEvent);
		 resultMap.put("death", expectedDeaths);
	 }
	 
	 public TableDataset getDeathFractionTable()
	 {
		 return deathFractionTable;
	 }

	public void setDeathFractionTable(TableDataset deathFractionTable)
	{
		this.deathFractionTable = deathFractionTable;
	}

	
	public TableDataset getCollapseRateTable()
	{
		return collapseRateTable;
	}


	public void setCollapseRateTable(TableDataset collapseRateTable)
	{
		this.collapseRateTable = collapseRateTable;
	}

	
	public String getTimeOfEvent()
	{
		return timeOfEvent;
	}

	
	public void setTimeOfEvent(String timeOfQuake)
	{
		this.timeOfEvent = timeOfQuake;
	}

}
