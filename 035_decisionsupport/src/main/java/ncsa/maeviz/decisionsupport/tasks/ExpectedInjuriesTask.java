/*
 * Computes expected injuries for each feature by passing the collapse rate and injury fraction
 * tables and the event time to a new IndoorInjuries object, and stores the result in resultMap
 * under "injury". The tables and time come from the setters and are used as they stand at each
 * feature.
 */
package ncsa.maeviz.decisionsupport.tasks;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.TableDataset;
import ncsa.maeviz.decisionsupport.types.IndoorInjuries;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExpectedInjuriesTask extends SimpleFeatureTask
{ 
	 private TableDataset injuryFractionTable;
	 private TableDataset collapseRateTable; 	 
	 private String timeOfEvent;

	 private double injuries;
	 
	 public ExpectedInjuriesTask()
	 {

	 }

	 public void preProcess() throws ScriptExecutionException
	 {
		 // Only resets the held value; each feature overwrites it, so it ends up holding the last
		 // feature's result.
		 injuries = 0.0;
	 }
	
	 protected void handleFeature(IProgressMonitor monitor) 
 			throws ScriptExecutionException 
     {
		 // This local shares the field's name, so the field is reached as this.injuries below.
		 IndoorInjuries injuries = new IndoorInjuries();
		 injuries.setCollapseRateTable(collapseRateTable);
		 injuries.setInjuryFractionTable(injuryFractionTable);
		 this.injuries = injuries.computeExpectedInjuries(feature, timeOfEvent);
		 resultMap.put("injury", this.injuries);
	 }
	 
	 public TableDataset getInjuryFractionTable()
	 {
		 return injuryFractionTable;
	 }

	public void setInjuryFractionTable(TableDataset injuryFractionTable)
	{
		this.injuryFractionTable = injuryFractionTable;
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
