/*
 * Runs the second stage of a temporary housing optimization model in a working directory prepared
 * earlier, then publishes what it produces. Setters fill the inputs, and the working directory
 * comes from either setSavedData or setSavedTextFiles. wrappedExecute checks that the directory
 * exists, configures a TemporaryHousingModel and stops early if the model reports too little
 * capacity. Otherwise it runs part 2, parses the resulting history file into a feature dataset and
 * a metrics table, and adds both, plus the analyzed text files, to the environment.
 */
package ncsa.maeviz.socialscience.tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.gis.datasets.CollectionFeatureDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.maeviz.socialscience.temphousing.TempHousingResultParser;
import ncsa.maeviz.socialscience.temphousing.TemporaryHousingModel;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class TemporaryHousingOptimizationTask extends AnalysisBaseTask {
	private final Logger logger = Logger.getLogger(this.getClass());
	
	private FeatureDataset buildingPopulationDislocation;
	private FeatureDataset temporaryHousingAlternatives;
	private TableDataset optimallimits;
	/**
	 * Filled by setSavedData or setSavedTextFiles; wrappedExecute needs it non-null, since new
	 * File(null) throws NullPointerException.
	 */
	String workingDirectory;
	/**
	 * Keys are an objective name joined directly to a weight name, and values are numeric strings;
	 * see createObjectiveWeightMap.
	 */
	private Map<String,String> housingOptimizationWeights;
	private String incrementOption;
	/**
	 * The metrics table is stored under this key with "Metrics" appended, e.g.
	 * "output.temporaryHousingAnalysisPart2Metrics".
	 */
	private String resultKey = "output.temporaryHousingAnalysisPart2";
	private String resultName;
	
	private FeatureDataset preferredZones;
	private String dislocationZoneFieldId;
	private String preferredZoneFieldId;
	
	@Override
	protected void wrappedExecute(IProgressMonitor monitor)
			throws ScriptExecutionException {
		
		// Checked before any model setup, so a directory removed since it was saved is reported
		// before the model is pointed at it.
		if (!new File(this.workingDirectory).exists()) {
			error("The specified directory "+workingDirectory+" does not exist, it might have been cleaned up by the operating system and will need to be recreated.", 
					new FileNotFoundException());
		}
		
		// create the model, give it all the parameters it needs
		TemporaryHousingModel thmodel = new TemporaryHousingModel();
		thmodel.setWorkingDirectory(workingDirectory);
		thmodel.setIncrementOption(incrementOption);
		thmodel.setOptimizationObjectiveWeights(createObjectiveWeightMap());
		thmodel.setPreferredZones(this.preferredZones);
		thmodel.setPreferredZoneFieldId(this.preferredZoneFieldId);
		thmodel.setDislocationZoneFieldId(this.dislocationZoneFieldId);
		
		
		// When capacity is insufficient, part 2 is not run and no environment entries are added.
		if (!thmodel.confirmFeasibleHasCapacity()) {
			error(Messages.getString("TemporaryHousingOptimizationTask.notEnoughCapacity"), new Throwable());
			return;
		}
		
		// run part 2 of the model
		String histFile = thmodel.runModelPart2(monitor);
		// The same model instance is passed to the parser, so parsing sees the configuration set
		// above.
		CollectionFeatureDataset results = TempHousingResultParser.parseResults(new File(histFile),thmodel, monitor);
		results.setFriendlyName(this.resultName);
		TableDataset props = results.createTableDatasetFromProps();
		props.setFriendlyName(this.resultName+" props table");
		props.setTypeId("ncsa.maeviz.socialscience.tempHousingResultMetrics");
		
		try {
			// Entries are added in order: results, metrics, analyzed data. An
			// EnvironmentAccessException is only logged, so any entries already added stay in
			// place.
			this.environment.addEntry(resultKey, results, true, false);
			
			String metricsKey = this.resultKey+"Metrics";
			this.environment.addEntry(metricsKey, props, true, false);
			
			// The analyzed data is the Text_files subdirectory of the model's working directory.
			File analyzedTextFilesDir = new File(thmodel.getWorkingDirectory(), "Text_files");
			TextFilesDataset tfd = new TextFilesDataset(analyzedTextFilesDir);
			tfd.setFriendlyName(this.resultName+" optimization analyzed data");
			tfd.setTypeId("ncsa.maeviz.socialscience.schemas.tempHousingAnalyzedData");
			this.environment.addEntry("output.analyzedData", tfd, true, false);
		} catch (EnvironmentAccessException e) {
			logger.error("cannot access environment", e);
		}
	}
	
	/**
	 * Builds objective -> (weight name -> value) from the optimal limits table, where column 0
	 * holds the objective and column 1 the weight name. Example: row ("Cost", "Weight") looks up
	 * key "CostWeight"; a value of "0.5" gives {"Cost": {"Weight": 0.5}}. A key absent from
	 * housingOptimizationWeights makes new Double(null) throw NullPointerException.
	 */
	private Map<String,Map<String,Double>> createObjectiveWeightMap(){
		 Map<String,Map<String,Double>> objectiveWeights = new HashMap();
		 DefaultTableModel tableModel = this.optimallimits.getTableModel();
		 for(int i=0; i<tableModel.getRowCount(); i++)
		 {
			 String objective = (String) tableModel.getValueAt(i,0);
			 String weightName = (String) tableModel.getValueAt(i, 1);
			 String key = objective+weightName;
			 double value = new Double(this.housingOptimizationWeights.get(key)).doubleValue();
				String sMagnifyingFactor = null;
				
				Map<String, Double> weightObjMap = null;
				
				// If the objective already has a weight map, reuse it
				if(objectiveWeights.containsKey(objective)){
					
					// Several rows may share an objective, and all of their weights go into one
					// inner map.
					weightObjMap = objectiveWeights.get(objective);
										
				}
				else{
					weightObjMap = new HashMap<String,Double>();
					objectiveWeights.put(objective, weightObjMap);
					
				}
				// A repeated objective and weight name pair overwrites the earlier value.
				weightObjMap.put(weightName, value);
				
		 }
		 return objectiveWeights;
	 }
	
	public FeatureDataset getBuildingPopulationDislocation() {
		return buildingPopulationDislocation;
	}
	public void setBuildingPopulationDislocation(
			FeatureDataset buildingPopulationDislocation) {
		this.buildingPopulationDislocation = buildingPopulationDislocation;
	}
	
	

	public String getIncrementOption() {
		return incrementOption;
	}

	public void setIncrementOption(String incrementOption) {
		this.incrementOption = incrementOption;
	}

	public TableDataset getOptimalLimits() {
		return optimallimits;
	}

	/**
	 * This and setOptimallimits both write the optimallimits field.
	 */
	public void setOptimalLimits(TableDataset optimallimits) {
		this.optimallimits = optimallimits;
	}

	public Map<String, String> getHousingOptimizationWeights() {
		return housingOptimizationWeights;
	}

	public void setHousingOptimizationWeights(
			Map<String, String> housingOptimizationWeights) {
		this.housingOptimizationWeights = housingOptimizationWeights;
	}

	public FeatureDataset getTemporaryHousingAlternatives() {
		return temporaryHousingAlternatives;
	}

	public void setTemporaryHousingAlternatives(
			FeatureDataset temporaryHousingAlternatives) {
		this.temporaryHousingAlternatives = temporaryHousingAlternatives;
	}

	public String getResultKey() {
		return resultKey;
	}

	public void setResultKey(String resultKey) {
		this.resultKey = resultKey;
	}

	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	public TableDataset getOptimallimits() {
		return optimallimits;
	}

	public void setOptimallimits(TableDataset optimallimits) {
		this.optimallimits = optimallimits;
	}

	public void setSavedData(TableDataset savedData) {
		// Only row 0 of the "Directory" column is read.
		this.workingDirectory = (String) savedData.getTableModel().getValueAt(0, savedData.findColumn("Directory"));
	}

	public void setPreferredZones(FeatureDataset preferredZones) {
		this.preferredZones = preferredZones;
	}

	public void setDislocationZoneFieldId(String dislocationZoneFieldId) {
		this.dislocationZoneFieldId = dislocationZoneFieldId;
	}

	public void setPreferredZoneFieldId(String preferredZoneFieldId) {
		this.preferredZoneFieldId = preferredZoneFieldId;
	}

	/**
	 * Placeholder. This setter does nothing.
	 * @param runningTimeLabel
	 */
	public void setRunningTimeLabel(String runningTimeLabel) {
		
	}

	/**
	 * Placeholder. This setter does nothing.
	 * @param feasibilityLabel
	 */
	public void setFeasibilityLabel(String feasibilityLabel) {
		
	}

	public void setSavedTextFiles(TextFilesDataset savedTextFiles) throws ScriptExecutionException {
		// A fresh temp directory is created through a new model instance, and the saved files are
		// migrated into it.
		String tempDirectory = new TemporaryHousingModel().createTempDirectory();
		
		try {
			File td = new File(tempDirectory);
			savedTextFiles.migrateTo(td);
			// The working directory becomes the parent of the temp directory, not the temp
			// directory itself.
			this.workingDirectory = td.getParent();
			
		} catch (IOException e) {
			logger.error("exception", e);
			// The IOException is wrapped so the failure reaches the caller along with the target
			// directory.
			throw new ScriptExecutionException(
					"IO Exception copying saved text files to: "+tempDirectory, e);
		}
	}
}
