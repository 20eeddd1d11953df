/*
 * Collects user settings for a temporary-housing optimization and turns them into inputs for
 * TemporaryHousingModel, then runs the model and publishes its results. The setters fill fields
 * with mode strings, datasets and units before the task runs. wrappedExecute converts each chosen
 * metric into an ObjectiveMetric, groups the metrics into four fixed objectives plus any custom
 * ones read from a table, and hands everything to the model. After the model runs, its results go
 * into caller-supplied table models, and a text-files dataset is registered in the environment.
 * The shared units map is filled by both the unit setters and addCustomObjectives before the model
 * receives it.
 */
package ncsa.maeviz.socialscience.tasks;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.maeviz.socialscience.temphousing.EnvironmentalImpact;
import ncsa.maeviz.socialscience.temphousing.ObjectiveMetric;
import ncsa.maeviz.socialscience.temphousing.OptimizationObjective;
import ncsa.maeviz.socialscience.temphousing.TemporaryHousingModel;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Task for the Modified CKQP for Temporary Housing case study.
 * 
 * {@link TemporaryHousingTask} collects the user's settings and passes them to the
 * {@link TemporaryHousingModel}; the working mechanism of the algorithm is implemented in
 * {@link ncsa.maeviz.socialscience.temphousing}.
 */
public class TemporaryHousingTask extends AnalysisBaseTask {
	/**
	 * Used to log the failure when the environment cannot be reached at the end of wrappedExecute.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Objective switches are compared with this exact value, and any other value leaves that
	 * objective out of the optimization.
	 */
	private final static String INCLUDE = "Include";
	/**
	 * A metric whose setting equals this value is skipped; any other value is passed to
	 * createMetric, where only "Maximize" yields 1 and everything else yields 0.
	 */
	private final static String NOT_USED = "Not Used";

	// Variables in 1st Objective
	private String objectiveOne;
	/**
	 * This is the only objective state with a default, so the states of objectives two to four
	 * must be set whenever those objectives are included, because createObjective calls equals on
	 * them.
	 */
	private String objectiveOneState = "Minimize";
	/**
	 * This and the following metric settings must be non-null before wrappedExecute runs, since
	 * each is compared with NOT_USED through equals.
	 */
	private String displacementMetric;
	private String housingQualityMetric;
	private String deliveryTimeMetric;
	private String medianHouseholdIncomeMetric;
	private String neighborhoodSafetyMetric;
	private String unemploymentRateMetric;
	private String costLivingIndexMetric;

	// Variables in 2nd Objective
	private String objectiveTwo;
	private String objectiveTwoState;
	/**
	 * Builds the single metric of objective two and also decides whether the model's safety-metric
	 * flag is set.
	 */
	private String safetyIndex;

	// Variables in 3rd Objective
	private String objectiveThree;
	private String objectiveThreeState;
	/**
	 * Only decides whether the model's environmental-metric flag is set; the objective-three
	 * metric is built independently of it.
	 */
	private String environmentalIndexMetric;

	// Variables in 4th Objective
	private String objectiveFour;
	private String objectiveFourState;
	private String monthlyCostMetric;

	/**
	 * Unit labels keyed by metric field id or objective name. It is filled by the unit setters and
	 * by addCustomObjectives, then passed to the model.
	 */
	private Map<String, String> units = new HashMap<String, String>();

	/**
	 * Keys have the form "Env_Area<n>" and values are numeric strings. The setter stores them in a
	 * TreeMap, so iteration follows string order, for example "Env_Area10" before "Env_Area2".
	 */
	private Map<String, String> environmentalAreas;

	// Set variables for Temporary Housing Model.

	/** The maximum displacement distance entered by the user. */
	private double maximumDisplacementDistance;
	
	/** Dataset of the people within each building to be dislocated. */
	private FeatureDataset buildingPopulationDislocation;

	/** Collection of temporary housing alternatives and their attributes. */
	private FeatureDataset temporaryHousingAlternatives;
	
	/** Datasets of the potential hazards. */
	private List<FeatureDataset> potentialHazards;

	/** Table of building types. */
	private TableDataset buildingTypesDataTable;

	/** Table of building performance under different types of hazards. */
	private TableDataset buildingPerformanceTable;

	private TableDataset environmentalAreasTable;
	/**
	 * Caller-owned model that receives a "Directory" column and one row holding the model's
	 * working directory; it must be non-null.
	 */
	private DefaultTableModel savedDataOutput;
	/**
	 * Caller-owned table model that the model fills in place after a successful run.
	 */
	private DefaultTableModel optimalLimitsOutput;
	/**
	 * This dataset and the three fields that follow are passed to the model unchanged.
	 */
	private FeatureDataset preferredZones;
	private String dislocationZoneFieldId;
	private String preferredZoneFieldId;
	private double percentOfDislocation;
	/**
	 * Optional table of user-defined objectives; when it is null, only the built-in objectives are
	 * sent.
	 */
	private TableDataset additionalObjectives;
	/**
	 * Becomes the prefix of the output dataset's friendly name.
	 */
	private String resultName;
	/**
	 * Caller-owned table model that the model loads with feasibility results.
	 */
	private DefaultTableModel feasibilityTable;

	/**
	 * Reads all the information entered by the user and executes the Modified CKQP for Temporary Housing optimization
	 * algorithm.
	 */
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {

		warning("executing temp housing");

		TemporaryHousingModel thm = new TemporaryHousingModel();

		thm.setMaximumDisplacementDistance(maximumDisplacementDistance);
		thm.setBuildingPopulationDislocation(buildingPopulationDislocation);
		thm.setTempHousingAlternatives(temporaryHousingAlternatives);
		thm.setPreferredZones(this.preferredZones);
		thm.setPreferredZoneFieldId(this.preferredZoneFieldId);
		thm.setDislocationZoneFieldId(this.dislocationZoneFieldId);
		thm.setPercentOfDislocation(this.percentOfDislocation);
		// Objectives are sent to the model in the order they are appended here.
		List<OptimizationObjective> optObjs = new LinkedList<OptimizationObjective>();

		// Define Optimization Objectives
		List<ObjectiveMetric> obj1metrics = new LinkedList<ObjectiveMetric>();
		// Choosing the displacement metric also turns on the model's distance-metric flag.
		if (!displacementMetric.equals(NOT_USED)) {
			thm.setDistanceMetricUsed(true);
			// Each metric keeps its fixed order number even when earlier metrics are skipped:
			// choosing only quality and income gives orders 2 and 4.
			obj1metrics.add(createMetric("Metric1", "DisplacementMetric1", 1, displacementMetric));
		}
		if (!housingQualityMetric.equals(NOT_USED)) {
			obj1metrics.add(createMetric("Metric2", "quality", 2, housingQualityMetric));
		}
		if (!deliveryTimeMetric.equals(NOT_USED)) {
			obj1metrics.add(createMetric("Metric3", "deliv_time", 3, deliveryTimeMetric));
		}
		if (!medianHouseholdIncomeMetric.equals(NOT_USED)) {
			obj1metrics.add(createMetric("Metric4", "med_income", 4, medianHouseholdIncomeMetric));
		}
		if (!neighborhoodSafetyMetric.equals(NOT_USED)) {
			obj1metrics.add(createMetric("Metric5", "tot_crime", 5, neighborhoodSafetyMetric));
		}
		if (!unemploymentRateMetric.equals(NOT_USED)) {
			obj1metrics.add(createMetric("Metric6", "unempl", 6, unemploymentRateMetric));
		}
		if (!costLivingIndexMetric.equals(NOT_USED)) {
			obj1metrics.add(createMetric("Metric7", "cost_liv", 7, costLivingIndexMetric));
		}
		// Objective one is added only when it is included and at least one of its seven metrics
		// was chosen.
		if (objectiveOne.equals(INCLUDE) && obj1metrics.size() > 0) {
			optObjs.add(createObjective("SocioEconomic-Objective", 1, objectiveOneState, obj1metrics));
		}
		
		List<ObjectiveMetric> obj2metrics = new LinkedList<ObjectiveMetric>();
		if (!safetyIndex.equals(NOT_USED)) {
			// Uses the same "tot_crime" field id as the neighborhood-safety metric of objective
			// one.
			obj2metrics.add(createMetric("SafetyMetric1", "tot_crime", 1, safetyIndex));
		}
		if (objectiveTwo.equals(INCLUDE) && obj2metrics.size() > 0) {
			optObjs.add(createObjective("Public-Safety-Objective", 2, objectiveTwoState, obj2metrics));
		}

		List<ObjectiveMetric> obj3metrics = new LinkedList<ObjectiveMetric>();		
		// Objective three always has exactly one metric, fixed to minimize, so whether it is added
		// depends only on objectiveThree.
		obj3metrics.add(new ObjectiveMetric("EnvironmentMetric1", "EnvironmentMetric1", 1,0));
		if (objectiveThree.equals(INCLUDE) && obj3metrics.size() > 0) {
			optObjs.add(createObjective("Environmental-Impact-Objective", 3, objectiveThreeState, obj3metrics));
		}

		List<ObjectiveMetric> obj4metrics = new LinkedList<ObjectiveMetric>();
		// Objective four likewise always has one minimizing metric on the "cost_month" field.
		obj4metrics.add(new ObjectiveMetric("Metric1", "cost_month", 1,0));
		if (objectiveFour.equals(INCLUDE) && obj4metrics.size() > 0) {
			optObjs.add(createObjective("Public-Expenditures-Objective", 4, objectiveFourState, obj4metrics));
		}

		// This must run after the built-in objectives are added, so custom objectives follow them
		// in the list and are numbered after the fixed orders 1 to 4.
		addCustomObjectives(optObjs, thm);
		thm.setOptimizationObjectives(optObjs);
		
		// These flags follow the metric settings alone, regardless of whether objectives two or
		// three were included.
		if (!safetyIndex.equals(NOT_USED))
			thm.setSafetyMetricUsed(true);
		if (!environmentalIndexMetric.equals(NOT_USED))
			thm.setEnvironmentalMetricUsed(true);

		// Send information of the environmental impact "Env_AreaX" for each environmental area
		List<EnvironmentalImpact> eavIndex = getEnvironmentalImpact();
		// The list is built from environmentalAreas, so setEnvironmentalareas must have been
		// called first.
		thm.setEnvironmentalImpactList(eavIndex);

		// Set information of Potential Hazards Area related.
		thm.setPotentialHazardsDatasets(this.potentialHazards);

		// These are used to "tag" the units for the interface to use in labeling tables
		thm.setBuildingTypesDataTable(buildingTypesDataTable);
		thm.setBuildingPerformanceTable(buildingPerformanceTable);
		// Runs after addCustomObjectives, so the units of custom metrics and objectives are
		// already in the map.
		thm.setUnits(this.units);

		// Send information in order to get the temporary housing model working.
		thm.runModelPart1(new SubProgressMonitor(monitor, 100));
		// On a model error nothing is written to the output tables or the environment; the message
		// is logged and rethrown.
		if (thm.hasError())
		{
			error(thm.getErrorMsg(), new Throwable());
			throw new ScriptExecutionException(thm.getErrorMsg());
		}

		// Handle output tables.
		Vector<Object> o = new Vector<Object>();
		o.add("Directory");
		// A new "Directory" column and a new row are added on each run, so reusing the same model
		// across runs accumulates them.
		this.savedDataOutput.addColumn("Directory");
		o = new Vector<Object>();
		o.add(thm.getWorkingDirectory());
		this.savedDataOutput.addRow(o);

		// Fill the output tables from the model results
		thm.getOptimalLimitsTable(optimalLimitsOutput);
		thm.loadFeasibilityTable(feasibilityTable);
		
		// add output as new element
		File textFiles = new File(thm.getWorkingDirectory(),"Text_files");

		TextFilesDataset tfd = new TextFilesDataset(textFiles);

		tfd.setFriendlyName(this.resultName + " analyzed data");
		// Type id under which the analyzed-data output is registered.
		tfd.setTypeId("ncsa.maeviz.socialscience.schemas.tempHousingAnalyzedData");
		try {
			// If the environment cannot be reached, the failure is logged and the task fails.
			this.environment.addEntry("output.analyzedData", tfd, true, false);
		} catch (EnvironmentAccessException e1) {
			logger.error("cannot access environment", e1);
			throw new ScriptExecutionException("cannot access environment");
		}

	}

	// thm is currently unused
	private void addCustomObjectives(List<OptimizationObjective> optObjs, TemporaryHousingModel thm)
	{
		// Without an additional-objectives table, the objective list and the units map stay
		// unchanged.
		if (additionalObjectives == null) {
			return;
		}

		ITableDataModel tdm = additionalObjectives.getTableDataModel();
		Map<String, List<ObjectiveMetric>> objectives = new LinkedHashMap<String, List<ObjectiveMetric>>();
		for (int i = 0; i < tdm.getRowCount(); i++) {
			Map<String, Object> row = tdm.getRow(i);
			// Each row must provide non-null objective, metric, field, unit and state values,
			// since toString is called on each.
			String name = row.get("objective").toString();
			// Normalizes names so "Housing" and "Housing-Objective" group into the same
			// "Housing-Objective" entry.
			if (!name.endsWith("-Objective")) {
				name += "-Objective";
			}
			String metric = row.get("metric").toString();
			String field = row.get("field").toString();
			String units = row.get("unit").toString();
			String state = row.get("state").toString();
			List<ObjectiveMetric> metrics = objectives.get(name);
			if (metrics == null) {
				metrics = new LinkedList<ObjectiveMetric>();
				objectives.put(name, metrics);
			}
			// A metric's order is its position among its objective's rows: the first row gets 1,
			// the second 2.
			metrics.add(createMetric(metric, field, metrics.size() + 1, state));
			// Units are keyed by both metric and objective name; for an objective with several
			// rows, the last row's unit remains under the objective name.
			this.units.put(metric, units);
			this.units.put(name, units);
		}
		// LinkedHashMap keeps objectives in the order their names first appear in the table. Each
		// one is numbered after the fixed built-in orders 1 to 4, so the first custom one gets
		// order 5.
		int order = 4;
		for (String name : objectives.keySet()) {
			List<ObjectiveMetric> metrics = objectives.get(name);
			order++;
			// The objective's direction is taken from its first metric: rows stating Maximize then
			// Minimize give an objective with maximize 1.
			optObjs.add(createObjective(name, order, metrics.get(0).getMaximize(), metrics));
		}
	}

	/**
	 * Builds one EnvironmentalImpact per non-empty area key, in the TreeMap's sorted key order.
	 */
	private List<EnvironmentalImpact> getEnvironmentalImpact() {
		List<EnvironmentalImpact> eav = new LinkedList<EnvironmentalImpact>();
		for (String aid : this.environmentalAreas.keySet()) {
			if (aid.length() > 0) {
				// Strips the first "Env_Area" and parses the rest: "Env_Area3" gives order 3. A
				// key without a numeric suffix, or a non-numeric value, throws
				// NumberFormatException.
				int ord = Integer.parseInt(aid.replaceFirst("Env_Area", ""));
				EnvironmentalImpact ei = new EnvironmentalImpact(ord, Double
						.parseDouble(this.environmentalAreas.get(aid)), 3, aid);
				eav.add(ei);
			}
		}
		return eav;
	}

	/**
	 * Only the exact string "Maximize" gives 1; "Minimize", "maximize" or any other string gives
	 * 0, and a null mode throws.
	 */
	private OptimizationObjective createObjective(String name, int order, String mode, List<ObjectiveMetric> metrics) {
		int maximize = 0;
		if (mode.equals("Maximize")) {
			maximize = 1;
		}
		return createObjective(name, order, maximize, metrics);
	}

	/**
	 * Called directly by addCustomObjectives, which already has an int direction from the first
	 * metric.
	 */
	private OptimizationObjective createObjective(String name, int order, int maximize, List<ObjectiveMetric> metrics) {
		return new OptimizationObjective(name, order, maximize, metrics);
	}

	/**
	 * Same mode mapping as createObjective: exact "Maximize" gives 1, anything else gives 0.
	 */
	private ObjectiveMetric createMetric(String name, String id, int order, String mode) {
		int maximize = 0;
		if (mode.equals("Maximize")) {
			maximize = 1;
		}
		return new ObjectiveMetric(name, id, order, maximize);
	}

	// ++++++++++++++++ get/set methods ++++++++++++++++

	public FeatureDataset getBuildingPopulationDislocation() {
		return buildingPopulationDislocation;
	}

	public void setBuildingPopulationDislocation(FeatureDataset buildingPopulationDislocation) {
		this.buildingPopulationDislocation = buildingPopulationDislocation;
	}

	public String getObjectiveOne() {
		return objectiveOne;
	}

	public void setObjectiveOne(String objectiveOne) {
		this.objectiveOne = objectiveOne;
	}

	public String getDisplacementMetric() {
		return displacementMetric;
	}

	public void setDisplacementMetric(String displacementMetric) {
		this.displacementMetric = displacementMetric;
	}

	public DefaultTableModel getOptimalLimitsOutput() {
		return optimalLimitsOutput;
	}

	public void setOptimalLimitsOutput(DefaultTableModel optimalLimitsOutput) {
		this.optimalLimitsOutput = optimalLimitsOutput;
	}
	public DefaultTableModel getFeasibilityTable() {
		return feasibilityTable;
	}

	public void setFeasibilityTable(DefaultTableModel feasibilityTable) {
		this.feasibilityTable = feasibilityTable;
	}

	public String getHousingQualityMetric() {
		return housingQualityMetric;
	}

	public void setHousingQualityMetric(String housingQualityMetric) {
		this.housingQualityMetric = housingQualityMetric;
	}

	public String getDeliveryTimeMetric() {
		return deliveryTimeMetric;
	}

	public void setDeliveryTimeMetric(String deliveryTimeMetric) {
		this.deliveryTimeMetric = deliveryTimeMetric;
	}

	public String getObjectiveTwo() {
		return objectiveTwo;
	}

	public void setObjectiveTwo(String objectiveTwo) {
		this.objectiveTwo = objectiveTwo;
	}

	public String getSafetyIndex() {
		return safetyIndex;
	}

	public void setSafetyIndex(String safetyIndex) {
		this.safetyIndex = safetyIndex;
	}

	public String getObjectiveThree() {
		return objectiveThree;
	}

	public void setObjectiveThree(String objectiveThree) {
		this.objectiveThree = objectiveThree;
	}

	public String getObjectiveFour() {
		return objectiveFour;
	}

	public void setObjectiveFour(String objectiveFour) {
		this.objectiveFour = objectiveFour;
	}

	public String getEnvironmentalIndexMetric() {
		return environmentalIndexMetric;
	}

	public void setEnvironmentalIndexMetric(String environmentalIndexMetric) {
		this.environmentalIndexMetric = environmentalIndexMetric;
	}

	public String getMonthlyCostMetric() {
		return monthlyCostMetric;
	}

	public void setMonthlyCostMetric(String monthlyCostMetric) {
		this.monthlyCostMetric = monthlyCostMetric;
	}

	public String getMedianHouseholdIncomeMetric() {
		return medianHouseholdIncomeMetric;
	}

	public void setMedianHouseholdIncomeMetric(String medianHouseHoldIncomeMetric) {
		this.medianHouseholdIncomeMetric = medianHouseHoldIncomeMetric;
	}

	public String getNeighborhoodSafetyMetric() {
		return neighborhoodSafetyMetric;
	}

	public void setNeighborhoodSafetyMetric(String neighborhoodSafetyMetric) {
		this.neighborhoodSafetyMetric = neighborhoodSafetyMetric;
	}

	public String getUnemploymentRateMetric() {
		return unemploymentRateMetric;
	}

	public void setUnemploymentRateMetric(String unemploymentRateMetric) {
		this.unemploymentRateMetric = unemploymentRateMetric;
	}

	public String getCostLivingIndexMetric() {
		return costLivingIndexMetric;
	}

	public void setCostLivingIndexMetric(String costLivingIndexMetric) {
		this.costLivingIndexMetric = costLivingIndexMetric;
	}

	public String getObjectiveOneState() {
		return objectiveOneState;
	}

	public void setObjectiveOneState(String objectiveOneState) {
		this.objectiveOneState = objectiveOneState;
	}

	public String getObjectiveTwoState() {
		return objectiveTwoState;
	}

	public void setObjectiveTwoState(String objectiveTwoState) {
		this.objectiveTwoState = objectiveTwoState;
	}

	public String getObjectiveThreeState() {
		return objectiveThreeState;
	}

	public void setObjectiveThreeState(String objectiveThreeState) {
		this.objectiveThreeState = objectiveThreeState;
	}

	public String getObjectiveFourState() {
		return objectiveFourState;
	}

	public void setObjectiveFourState(String objectiveFourState) {
		this.objectiveFourState = objectiveFourState;
	}

	public FeatureDataset getTemporaryHousingAlternatives() {
		return temporaryHousingAlternatives;
	}

	public void setTemporaryHousingAlternatives(FeatureDataset temporaryHousingAlternatives) {
		this.temporaryHousingAlternatives = temporaryHousingAlternatives;
	}

	/**
	 * Copies the entries into a new TreeMap, so later changes to the caller's map do not affect
	 * this task, and keys iterate in sorted order.
	 */
	public void setEnvironmentalareas(Map<String, String> environmentalareas) {
		this.environmentalAreas = new TreeMap<String, String>();
		this.environmentalAreas.putAll(environmentalareas);

	}

	public List<FeatureDataset> getPotentialHazards() {
		return potentialHazards;
	}

	public void setPotentialHazards(List<FeatureDataset> potentialHazards) {
		this.potentialHazards = potentialHazards;
	}

	public TableDataset getBuildingTypesDataTable() {
		return buildingTypesDataTable;
	}

	public void setBuildingTypesDataTable(TableDataset buildingTypesDataTable) {
		this.buildingTypesDataTable = buildingTypesDataTable;
	}

	public void setBuildingPerformanceTable(TableDataset buildingPerformanceTable) {
		this.buildingPerformanceTable = buildingPerformanceTable;
	}

	public double getMaximumDisplacementDistance() {
		return maximumDisplacementDistance;
	}

	public void setMaximumDisplacementDistance(double maximumDisplacementDistance) {
		this.maximumDisplacementDistance = maximumDisplacementDistance;
	}

	public DefaultTableModel getSavedDataOutput() {
		return savedDataOutput;
	}

	public void setSavedDataOutput(DefaultTableModel savedDataOutput) {
		this.savedDataOutput = savedDataOutput;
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

	public void setPercentOfDislocation(double percentOfDislocation) {
		this.percentOfDislocation = percentOfDislocation;
	}

	/**
	 * Each of these unit setters writes one fixed key into the shared units map that is later sent
	 * to the model.
	 */
	public void setDisplacementUnit(String units) {
		this.units.put("displacement", units);
	}

	public void setHousingQualityUnit(String units) {
		this.units.put("quality", units);
	}

	public void setDeliveryTimeUnit(String units) {
		this.units.put("deliv_time", units);
	}

	public void setMedianHouseholdIncomeUnit(String units) {
		this.units.put("med_income", units);
	}

	/**
	 * "tot_crime" is also the field id of the safety objective's metric, so this single unit
	 * applies to both.
	 */
	public void setNeighborhoodSafetyUnit(String units) {
		this.units.put("tot_crime", units);
	}

	public void setUnemploymentRateUnit(String units) {
		this.units.put("unempl", units);
	}

	public void setCostLivingIndexUnit(String units) {
		this.units.put("cost_liv", units);
	}

	/**
	 * Keyed by objective name rather than by a metric field id, unlike the other unit setters.
	 */
	public void setPublicExpendituresUnit(String units) {
		this.units.put("Public-Expenditures-Objective", units);
	}

	public TableDataset getEnvironmentalAreasTable() {
		return environmentalAreasTable;
	}

	public void setEnvironmentalAreasTable(TableDataset environmentalAreasTable) {
		this.environmentalAreasTable = environmentalAreasTable;
	}

	/**
	 * Read only by addCustomObjectives; leaving it null disables custom objectives.
	 */
	public void setAdditionalObjectives(TableDataset additionalObjectives) {
		this.additionalObjectives = additionalObjectives;
	}

	/**
	 * For example, "Run A" yields an output dataset named "Run A analyzed data".
	 */
	public void setResultName(String resultName) {

		this.resultName = resultName;

	}

}
