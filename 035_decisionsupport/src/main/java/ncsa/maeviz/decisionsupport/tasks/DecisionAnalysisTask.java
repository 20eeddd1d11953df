package ncsa.maeviz.decisionsupport.tasks;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.ExpressionEvaluationException;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Task;
import ncsa.gis.util.CalcUtil;
import ncsa.maeviz.decisionsupport.DecisionSchemeElement;
import ncsa.maeviz.decisionsupport.MonteCarloSim;
import ncsa.maeviz.decisionsupport.RandomVariable;
import ncsa.maeviz.decisionsupport.Simulation;
import ncsa.maeviz.decisionsupport.descriptors.VariableCategoryDescriptor;
import ncsa.maeviz.decisionsupport.types.DecisionAttribute;
import ncsa.maeviz.decisionsupport.util.DSUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.factory.FactoryConfigurationError;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;

/**
 * This class performs all the work for an analysis: building retrofit case --
 * for each building damage result and each decision scheme, calculate the
 * Equivalent Cost (or MAUT utility) for each building under each decision
 * scheme (i.e. each building retrofit).
 * 
 * 
 * 
 */
public class DecisionAnalysisTask implements Task {
	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String KEY_BLDGDAMAGE = "buildingDamage";

	public static final String KEY_BLDGNSDAMAGE = "buildingNSdamage";

	public static final String KEY_BUILDINGCOSTESTIMATE = "buildingcostestimate";

	public static final String KEY_BUILDING_RETROFIT_COST = "buildingRetrofitCostResult";

	public static final String KEY_BUILDING_UTILITY_FUNCTIONS = "buildingutilityfunctions";

	public static final String KEY_SELECTEDATTRIBUTES = "selectedattributes";

	public static final String KEY_BUILDINGRETROFITCOST = "buildingRetrofitCostData";

	public static final String KEY_RESULT_NAME = "resultName";

	private String timeOfEvent;

	private double timeHorizon;

	private double discountRate;

	private double timeMultiplier;

	private double regionMultiplier;

	private int decisionMethod = 1; // Decision method: 0 -> Equivalent Cost
									// Analysis, 1 -> MAUT

	private Map<String, Double> attributeScalingFactors;

	private int riskAttitude = 1; // 0 -> Risk Averse, 1 -> Risk Seeking (RISK
									// SEEKING is default)

	private int numSimulations = 1000; // Default number of simulations

	/**
	 * Shared with the caller, and written to by execute: it adds discountfactor and replaces
	 * buildingDamage for each dataset.
	 */
	private Map<String, AnalysisParameter> map;

	private MonteCarloSim monty;

	private boolean outputSimulationTable = false;

	private Dataset[] buildingDamage;

	/**
	 * Entries are filled only when outputSimulationTable is on.
	 */
	private TableDataset allSimulationResults[];

	private TableDataset utilitySummaryTable;

	private FeatureDataset dsBuildingDatasets[];

	private String resultName;

	/**
	 * Runs the chosen method over every damage dataset and keeps the result datasets in fields
	 * that getResults returns. The parameter map must already hold the selected attributes, the
	 * non-structural damage, the cost estimate and, for MAUT, the utility functions.
	 */
	public void execute(IProgressMonitor monitor) throws TaskException {

		long startTime = System.currentTimeMillis();

		monty = new MonteCarloSim();

		double discountFactor = DSUtils.getDiscountFactor(discountRate,
				timeHorizon);
		AttributeParameter apDiscountFactor = new AttributeParameter(
				discountFactor);
		apDiscountFactor.setName("discountfactor");

		map.put("discountfactor", apDiscountFactor);

		// Init the scaling factors used for weighting each attribute in the
		// MAUT utility analysis
		if (decisionMethod == 1) {
			// Must run before the feature loop, because the MAUT summary reads
			// attributeScalingFactors.
			initScalingFactors();
		}

		// Iterate through the list of selected attributes; one attribute per
		// group
		List<DecisionAttribute> lDecisionAttributes = initializeDecisionAttributes((Map<String, String>) map
				.get(KEY_SELECTEDATTRIBUTES).getActualValue());
		// The attributes read the values of the parameters
		Map<String, Object> values = new HashMap<String, Object>();
		for (String key : map.keySet())
			values.put(key, map.get(key).getActualValue());
		for (DecisionAttribute da : lDecisionAttributes)
			da.setAnalysisParameters(values);

		// Init attribute descriptions, keyed by framework for external use
		// (e.g.,
		// display)
		Map<String, String> decisionVariableMap = initDecisionVariableMap(lDecisionAttributes);

		String label = "Unknown";
		if (decisionMethod == 0) {
			label = "Execute Equivalent Cost Analysis";
		} else {
			label = "Execute Multi Attribute Utility Analysis";
		}

		int numFeatures = 0;
		if (buildingDamage.length > 0) {
			try {
				numFeatures = ((FeatureDataset) buildingDamage[0])
						.getFeatures()
						.size();
			} catch (IOException e) {
				// If the count cannot be read, 1 is used so the progress total is still the
				// product of the other factors.
				numFeatures = 1;
			}
		}
		// One unit per simulation, per attribute, per feature, per dataset, matching
		// monitor.worked(1) below. The feature count comes from the first dataset only, so the
		// total is exact only when all datasets have that size. For example, 100 features, 1000
		// simulations, 3 attributes and 2 datasets make 600,000 units.
		monitor.beginTask(label, numFeatures * numSimulations
				* lDecisionAttributes.size()
				* buildingDamage.length);

		dsBuildingDatasets = new FeatureDataset[buildingDamage.length];

		String schemaName = "BuildingDmg";
		FeatureDataset dsNonStructDamage = null;
		dsNonStructDamage = (FeatureDataset) map
				.get(KEY_BLDGNSDAMAGE).getActualValue();
		FeatureDataset dsCostEstimate = (FeatureDataset)
				map.get(KEY_BUILDINGCOSTESTIMATE).getActualValue();

		Vector vUtilities = new Vector();

		allSimulationResults = new TableDataset[buildingDamage.length];
		// -----(1)---------------------------------------------------------
		// -----Process every damage dataset-----------------------------------
		// -----(2)-------------------------------------------
		for (int idx = 0; idx < buildingDamage.length; idx++) {
			// This will hold results if user wants them written out
			Vector vAllSimulationResults = new Vector();

			Map<String, Double> selectedAttributeWeights = new HashMap<String, Double>();

			// Rebuilt for each damage dataset because matched entries are removed in the feature
			// loop.
			Map hmNonStructDamageFeatures = buildFeatureLookupMap(dsNonStructDamage);
			Map hmCostEstimateFeatures = buildFeatureLookupMap(dsCostEstimate);

			// Get the feature collection
			FeatureDataset dsBuildingRiskAnalysisResults = (FeatureDataset) buildingDamage[idx];
			FeatureCollection featureCollection = FeatureCollections
					.newCollection();

			// Add the dataset param for the building damage
			DatasetParameter dpBldgData = new DatasetParameter(
					buildingDamage[idx], buildingDamage[idx].getDataId(),
					buildingDamage[idx].getTypeId());
			dpBldgData.setName(KEY_BLDGDAMAGE);
			// Add the damage param to the map
			map.put(KEY_BLDGDAMAGE, dpBldgData);

			// Get the features
			FeatureIterator iter = null;
			try {
				iter = dsBuildingRiskAnalysisResults.getFeatures().features();
			} catch (IOException e1) {
				logger.debug("Could not get feature iterator for building dataset.");
			}

			int featureIdx = -1;

			// -----(4)-----------------------------------------------------
			// -----Create a new Dataset--------------------------------------
			// ---------
			DefaultFeatureType newSchema = null;
			try {
				newSchema = createNewSchema(decisionVariableMap,
						dsBuildingRiskAnalysisResults);
				// -----(5)-------------------------------------------
				// -----Process each feature of a dataset--------------------
				while (iter.hasNext()) {
					Feature f = iter.next();
					// The FeatureId index is found on the first feature and reused, so all
					// features must share one feature type.
					if (featureIdx == -1) {
						featureIdx = f.getFeatureType().find(
								"FeatureId");
					}
					String featureId = (String) f.getAttribute(featureIdx);
					DecisionSchemeElement dse = getDecisionSchemeElement(f);
					Feature nsFeature = (Feature) hmNonStructDamageFeatures
							.get(featureId);
					Feature ceFeature = (Feature) hmCostEstimateFeatures
							.get(featureId);
					dse.addFeature(KEY_BLDGNSDAMAGE, nsFeature == null ? null : DSUtils.createNSFeatureAttribute(nsFeature));
					dse.addFeature(KEY_BUILDINGCOSTESTIMATE, ceFeature == null ? null : DSUtils.createCostFeatureAttribute(ceFeature));
					// Removing the match means each FeatureId is paired at most once per dataset.
					// A repeated id in the damage dataset finds null the second time.
					hmNonStructDamageFeatures.remove(featureId);
					hmCostEstimateFeatures.remove(featureId);

					Map hmVariableCategoryResults = new HashMap();
					Map hmVariableCategoryAllSimResults = new HashMap();

					// Iterate through each attribute
					for (DecisionAttribute da : lDecisionAttributes) {
						// Get the category name from the descriptor
						String strCategoryName = da.getDescriptor()
								.getCategory();
						double totalConsequence = 0.0;
						List lCategoryAllSimResults = new LinkedList();
						// The number of simulations is configurable

						// Take the average over however many simulations we
						// run
						for (int i = 0; i < numSimulations; i++) {
							double consequence = 0.0;
							if (decisionMethod == 0) {
								consequence = da
										.getECAMonetaryValue(
												true,
												dse,
												i);
							} else {
								consequence = da.getMAUTValue(true, dse,
										i);
							}
							// Draws are kept only when the simulation table is requested, since
							// each list grows to numSimulations entries per attribute per feature.
							if (outputSimulationTable) {
								lCategoryAllSimResults.add(consequence);
							}
							totalConsequence += consequence;
							monitor.worked(1);
						}
						if (outputSimulationTable) {
							if (hmVariableCategoryAllSimResults
									.containsKey(strCategoryName)) {
								// Two attributes in the same category share one list, so their
								// draws are added simulation by simulation. For example, [1.0,
								// 2.0] and [3.0, 4.0] become [4.0, 6.0]. Both lists hold
								// numSimulations entries, so the indexes line up.
								List lTempSums = new LinkedList();
								List lStoredSums = (List) hmVariableCategoryAllSimResults
										.get(strCategoryName);
								for (int i = 0; i < lStoredSums.size(); i++) {
									lTempSums
											.add(((Double) lStoredSums.get(i))
													.doubleValue()
													+ ((Double) lCategoryAllSimResults
															.get(i))
															.doubleValue());
								}
								hmVariableCategoryAllSimResults.put(
										strCategoryName, lTempSums);
							} else {
								hmVariableCategoryAllSimResults.put(
										strCategoryName,
										lCategoryAllSimResults);
							}
						}

						// Mean over the simulations. With numSimulations at zero this is 0.0 / 0,
						// which yields NaN.
						totalConsequence = totalConsequence / numSimulations;
						double categoryTotal = 0.0;
						if (hmVariableCategoryResults
								.containsKey(strCategoryName)) {
							categoryTotal = ((Double) hmVariableCategoryResults
									.get(strCategoryName))
									.doubleValue();
						}
						// Attributes that share a category add their averages. For example,
						// averages of 10.0 and 5.0 store 15.0 for that category.
						hmVariableCategoryResults.put(strCategoryName,
								categoryTotal + totalConsequence);

					} // attribute loop
					// This is an accumulator, until all features have been
					// analyzed

					if (decisionMethod == 1) {
						// Despite its name, selectedAttributeWeights holds category totals summed
						// over every feature of this dataset, and the MAUT summary below turns
						// each total into a utility. It is recreated for each dataset, so totals
						// never carry over between damage datasets.
						updateTotalConsequences(selectedAttributeWeights,
								hmVariableCategoryResults);
					}

					// ---------(6)----------------------------------------------------
					// ---------Result feature----------------------------------------
					// ------------------------------------
					Feature myfeature = getResultFeature(
							(Feature) dse.getFeature(KEY_BLDGDAMAGE),
							newSchema,
							hmVariableCategoryResults, decisionVariableMap);

					// add feature to feature collection
					featureCollection.add(myfeature);
					// ---------End of (6)---------------------------------------------
					// ---------------------------------------------------------------

					// agregate simulation results
					if (outputSimulationTable) {
						this.addSimulationResults(
								hmVariableCategoryAllSimResults,
								decisionVariableMap,
								dse.getFeatureID(), vAllSimulationResults);
					}
				} // feature loop
			} finally {
				try {
					// Closes the iterator whether or not the feature loop completed.
					dsBuildingRiskAnalysisResults.getFeatures().close(iter);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (decisionMethod == 1) {
				double totalUtility = 0.0;
				// First column holds the scheme name
				Vector vTotalSchemeUtility = new Vector();
				// Row layout: the scheme name (resultName followed by the dataset index, e.g.
				// "Retrofit0"), one utility per category, then the total utility.
				vTotalSchemeUtility.add(this.resultName+""+idx);

				// Each row item is the utility only for one attribute for a
				// given retrofit
				for (String strAttributeName : selectedAttributeWeights
						.keySet()) {
					Double totalAttributeConsequence = selectedAttributeWeights
							.get(strAttributeName);

					// Get the utility "strAttributeName" value
					double utility = getUtility(getExpression(strAttributeName,
							riskAttitude,
							totalAttributeConsequence.doubleValue()));
					vTotalSchemeUtility.add(Double.toString(utility));

					// Apply the scaling factor to the utility to get the total
					// for the retrofit that includes all attributes
					totalUtility += attributeScalingFactors.get(strAttributeName)
							.doubleValue()
							* utility;
				}
				// Add in the total utility
				vTotalSchemeUtility.add(Double.toString(totalUtility));
				vUtilities.add(vTotalSchemeUtility);
			}

			// Create the feature source.
			CollectionDataStore ds = new CollectionDataStore(
					featureCollection);
			FeatureSource source = null;
			try {
				source = ds.getFeatureSource(schemaName);
			} catch (IOException e) {
				logger.error(e);
			}

			// 		Create and setup a Dataset
			dsBuildingDatasets[idx] = new FeatureDataset();
			dsBuildingDatasets[idx]
					.setFeatureSource(source);

			dsBuildingDatasets[idx]
					.setFeatureGeometryType(((FeatureDataset) buildingDamage[0])
							.getFeatureGeometryType());

			dsBuildingDatasets[idx]
					.setFriendlyName(this.resultName + "(" + idx + ")");

			if (decisionMethod == 0) {

				dsBuildingDatasets[idx]
						.setTypeId("ncsa.maeviz.decisionsupport.schemas.ecaBuildingResults.v1.0");
			} else {

				dsBuildingDatasets[idx]
						.setTypeId("ncsa.maeviz.decisionsupport.schemas.mautBuildingResults.v1.0");

			}

			dsBuildingDatasets[idx]
					.setStyle(StyleProvider
							.createStyle(dsBuildingDatasets[idx]));

			if (outputSimulationTable) {
				Vector vColumns = new Vector();
				vColumns.add("Feature Id");
				vColumns.add("Simulation Number");

				for (String strVarName : decisionVariableMap.keySet()) {
					vColumns.add(getDBFFieldName(strVarName));
				}
				// One table per damage dataset, holding a row per feature and simulation.
				allSimulationResults[idx] = new TableDataset();
				DefaultTableModel mdl = new DefaultTableModel(
						vAllSimulationResults, vColumns);
				allSimulationResults[idx].setTableModel(mdl);

				allSimulationResults[idx].setTypeId("ncsa.maeviz.decisionsupport.schemas.dsSimulationResultsTable.v1.0");

				allSimulationResults[idx]
						.setFriendlyName(this.resultName
								+ " Simulation Results"
								+ idx);
			}
		}

		if (decisionMethod == 1) {
			Vector vColumns = new Vector();
			vColumns.add("Scheme Name");
			for (String strVarName : decisionVariableMap.keySet()) {
				String dbfFieldName = DecisionAnalysisTask.this
						.getDBFFieldName(strVarName);
				vColumns.add(dbfFieldName);
			}
			
			// Summary columns: scheme name, one column per category, then Total Utility.
			vColumns.add("Total Utility");
			DefaultTableModel mdlUtilityTable = new DefaultTableModel(
					vUtilities, vColumns);
			utilitySummaryTable = new TableDataset();
			utilitySummaryTable.setTableModel(mdlUtilityTable);

			utilitySummaryTable.setTypeId("ncsa.maeviz.decisionsupport.schemas.mautUtilitySummaryTable.v1.0");

			utilitySummaryTable.setFriendlyName(this.resultName
					+ " - Utility Summary");
		}

	}

	private String getDBFFieldName(String strVarName) {

		VariableCategoryDescriptor desc = null;
		String dbfFieldName = strVarName;
		try {
			desc = (VariableCategoryDescriptor) BaseDescriptorHelper
					.getDescriptor(strVarName,
							"ncsa.maeviz.decisionsupport.variableCategory",
							VariableCategoryDescriptor.class);
			dbfFieldName = desc.getDBFFieldName();
		} catch (UnknownExtensionException e) {
			// Unknown category: fall back to the variable name
		}
		return dbfFieldName;

	}

	/**
	 * 
	 * @param hmCategorySimResults -
	 *            for a given building(feature) contains all the simulation data
	 *            for the categories
	 * @param hmDescriptions -
	 *            list of all categories
	 * @param buildingId -
	 *            building Id used in a scenario
	 * @param vTableData -
	 *            vector where we store all simulation resuls
	 */
	private void addSimulationResults(
			Map hmCategorySimResults, Map hmDescriptions, String buildingId,
			Vector vTableData) {
		Iterator i = hmCategorySimResults.keySet().iterator();

		List lSums[] = new List[hmCategorySimResults.size()];
		int lSumsCtr = 0;
		while (i.hasNext()) {
			String strCategoryName = (String) i.next();
			lSums[lSumsCtr] = (List) hmCategorySimResults.get(strCategoryName);
			lSumsCtr++;
		}
		double[] dTotals = new double[hmDescriptions.size()];
		// One row per simulation, using the length of the first category's list. Every list holds
		// numSimulations values, and at least one category must be present.
		for (int idx = 0; idx < (lSums[0]).size(); idx++) {
			Vector row = new Vector();
			row.add(buildingId);
			row.add(Integer.toString(idx));
			// Values follow the key order of hmCategorySimResults, one column per category after
			// the id and the simulation number.
			for (int j = 0; j < lSums.length; j++) {
				double dValue = (Double) lSums[j].get(idx);
				row.add(Double.toString(dValue));
				dTotals[j] += dValue;
			}
			vTableData.add(row);
		}
	}

	/**
	 * Adds the per-category results of one feature to the running totals.
	 * 
	 * @param hmTotals
	 * @param hmAttributeResult
	 */
	private void updateTotalConsequences(Map hmTotals, Map hmAttributeResult) {
		for (Iterator i = hmAttributeResult.keySet().iterator(); i.hasNext();) {
			String strAttributeName = (String) i.next();
			double dValue = ((Double) hmAttributeResult.get(strAttributeName))
					.doubleValue();
			double dSum = 0.0;
			if (hmTotals.containsKey(strAttributeName)) {
				dSum = ((Double) hmTotals.get(strAttributeName)).doubleValue();
			}
			hmTotals.put(strAttributeName, dSum + dValue);

		}

	}

	/**
	 * Iterate through the list of selected attributes; one attribute per group
	 * 
	 * @param hmAttributes
	 * @return
	 */
	private List<DecisionAttribute> initializeDecisionAttributes(Map<String, String> hmAttributes) {
		List<DecisionAttribute> lDecisionAttributes = new LinkedList<DecisionAttribute>();
		for (Iterator i = hmAttributes.keySet().iterator(); i.hasNext();) {
			String strAttributeGroup = (String) i.next();
			DecisionAttribute da = createDecisionAttribute(hmAttributes.get(strAttributeGroup));
			if (da != null) {
				lDecisionAttributes.add(da);
			}
		}

		return lDecisionAttributes;

	}

	/**
	 * Init attribute descriptions, keyed by framework for external use (e.g.,
	 * display)
	 * 
	 * @param lDecisionAttributes -
	 *            list of decision attributes
	 * @return -
	 *         map containing category name to description
	 */
	private Map<String, String> initDecisionVariableMap(List<DecisionAttribute> lDecisionAttributes) {
		// Init attribute descriptions, keyed by framework for external use
		// (e.g., display)
		Map<String, String> hmDecisionAttributes = new HashMap<String, String>();
		for (DecisionAttribute da : lDecisionAttributes) {
			// Get the category name from the descriptor
			String strCategoryName = da.getDescriptor().getCategory();
			VariableCategoryDescriptor vd = null;
			try {
				vd = (VariableCategoryDescriptor) BaseDescriptorHelper
						.getDescriptor(strCategoryName,
								"ncsa.maeviz.decisionsupport.variableCategory",
								VariableCategoryDescriptor.class);
			} catch (UnknownExtensionException e) {
				e.printStackTrace();
			}
			// Only the first attribute of a category supplies its description. Later attributes of
			// the same category are skipped.
			if (!hmDecisionAttributes.containsKey(strCategoryName)) {
				hmDecisionAttributes.put(strCategoryName, vd == null ? strCategoryName : vd.getName());
			}
		}
		return hmDecisionAttributes;

	}

	/**
	 * Builds the result schema: the attributes of the original damage results
	 * plus one Double attribute per category.
	 * 
	 * @param hmVarCategoryDescriptions
	 * @param featureDatasetOriginalDamageResults
	 * @return
	 */
	private DefaultFeatureType createNewSchema(Map<String, String> hmVarCategoryDescriptions,
			FeatureDataset featureDatasetOriginalDamageResults) {
		String schemaName = "BuildingDmg";
		List ltypes = new LinkedList();

		try {
			// Get the current attributes
			AttributeType[] types = featureDatasetOriginalDamageResults
					.getFeatures().getSchema()
					.getAttributeTypes();
			for (AttributeType atType : types) {
				ltypes.add(atType);
			}

			// Add attributes for each of the categories
			for (String attributeName : hmVarCategoryDescriptions.keySet()) {
				AttributeType at = AttributeTypeFactory.newAttributeType(
						this.getDBFFieldName(attributeName), Double.class);
				ltypes.add(at);
			}
		} catch (IOException e1) {
		}
		DefaultFeatureType schemaType = null;
		try {
			schemaType = (DefaultFeatureType) FeatureTypeBuilder
					.newFeatureType((AttributeType[]) ltypes
							.toArray(new AttributeType[ltypes
									.size()]), schemaName);
		} catch (FactoryConfigurationError e) {
			logger.error("Failed", e);
		} catch (SchemaException e) {
			logger.error("Failed", e);
		}
		return schemaType;

	}

	/**
	 * Maps each feature of the dataset by its feature id.
	 * 
	 * @param dataset
	 * @return
	 */
	private Map<String, Feature> buildFeatureLookupMap(FeatureDataset dataset) {
		Map<String, Feature> hmWorkVariable = new HashMap<String, Feature>();

		try {
			FeatureIterator workVariableIter = dataset.getFeatures()
					.features();
			int featureIdx = -1;
			while (workVariableIter.hasNext()) {
				Feature fWorkVar = workVariableIter.next();
				if (featureIdx == -1) {
					featureIdx = fWorkVar.getFeatureType().find(
							"FeatureId");
				}
				String strWorkFeatureId = (String) fWorkVar
						.getAttribute(featureIdx);
				// A later feature with the same FeatureId replaces the earlier one in the map.
				hmWorkVariable
						.put(strWorkFeatureId, fWorkVar);
			}
			dataset.getFeatures().close(
					workVariableIter);
		} catch (IOException e) {
			logger.error("Failed", e);
		}

		return hmWorkVariable;

	}

	/**
	 * @param resultFeature -
	 * @param newSchema
	 * @param hmVariableCategoryResults
	 * @param hmDecisionAttributes
	 * @return
	 */
	private Feature getResultFeature(
			Feature resultFeature, DefaultFeatureType newSchema,
			Map<String, Double> hmVariableCategoryResults, Map<String, String> hmDecisionAttributes) {
		Feature myfeature = null;

		Object[] n = resultFeature.getAttributes(null);

		List values = new LinkedList();
		for (int i = 0; i < n.length; i++) {
			values.add(n[i]);
		}
		for (String attributeName : hmDecisionAttributes.keySet()) {

			values.add(hmVariableCategoryResults
					.get(attributeName));

		}

		try {
			// The values are the original attributes followed by one value per category. This
			// order must match createNewSchema; both walk the same decisionVariableMap, so the
			// category values land in their own columns.
			myfeature = newSchema.create(values.toArray());
		} catch (IllegalAttributeException e) {
			e.printStackTrace();
		}
		return myfeature;

	}

	/**
	 * This builds the expression using the utility function.
	 * 
	 * @param strCategoryName
	 * @param iRiskAttitude
	 * @param dAttributeTotal
	 * @return
	 */
	private String getExpression(String strCategoryName, int iRiskAttitude, double dAttributeTotal) {

		String strRiskAttitude = "Risk Averse";
		if (iRiskAttitude == 1) {
			strRiskAttitude = "Risk Seeking";
		}

		AnalysisParameter param = map.get(KEY_BUILDING_UTILITY_FUNCTIONS);

		TableDataset db = (TableDataset) param.getActualValue();
		DefaultTableModel mdl = db.getTableModel();
		// Utility table columns used here: 1 is the category, 2 the risk attitude, 8 the
		// expression. The first matching row wins, and with no match null is returned.
		for (int row = 0; row < mdl.getRowCount(); row++) {
			String category = (String) mdl.getValueAt(row, 1);
			String riskAttitude = (String) mdl.getValueAt(row, 2);
			// Check for the right row
			if (strCategoryName.equals(category)
					&& riskAttitude.equals(strRiskAttitude)) {
				// Get the expression for approx
				String expr = (String) mdl.getValueAt(row,
						8);
				// Format number
				DecimalFormat formatter = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
				// The pattern "0.0" keeps at least one decimal and no exponent, and the large
				// maximum keeps every fraction digit. So 5 becomes "5.0" and 1234567.25 stays
				// "1234567.25" in the expression.
				formatter.setMaximumFractionDigits(9999);
				String strValue = formatter.format(dAttributeTotal);
				// The curve's variable must appear as the literal "* x". Every such occurrence is
				// replaced with the total, and an expression without it comes back unchanged.
				expr = expr.replace("* x", "* " + strValue);
				return expr;
			}
		}
		logger
				.debug("did not find a utility curve match for "
						+ "attribute = " + strCategoryName
						+ " and risk attitude = " + strRiskAttitude);
		// If no match was found, return null
		return null;

	}

	/**
	 * This initializes the scaling factor used for the MAUT analysis
	 * 
	 * 
	 */
	private void initScalingFactors() {
		// Compute the scaling factors
		String strRiskAttitude = "Risk Averse";
		if (riskAttitude == 1) {
			strRiskAttitude = "Risk Seeking";
		}

		// Get the utility table
		AnalysisParameter bldgFunctionParamName = map
				.get(KEY_BUILDING_UTILITY_FUNCTIONS);
		TableDataset ds = (TableDataset) bldgFunctionParamName
				.getActualValue();
		DefaultTableModel mdl = ds
				.getTableModel();

		// This keeps track of the scaling factors for the categories we are
		// analyzing~
		attributeScalingFactors = new HashMap<String, Double>();

		// Iterate through all of the selected attributes
		Map hmSelectedAttributes = (Map) map
				.get(KEY_SELECTEDATTRIBUTES)
				.getActualValue();

		// Populate a map with information about the selected category
		double dTotal = 0.0;
		for (Iterator i = hmSelectedAttributes.keySet().iterator(); i.hasNext();) {
			String group = (String) i.next();
			// For a given attribute group, create the object that corresponds
			// to the selected attribute
			DecisionAttribute curAtt = this
					.createDecisionAttribute((String) hmSelectedAttributes
							.get(group));
			if (curAtt != null) {
				// Get the actual category name which corresponds to the
				// utilities table
				String strCategoryName = curAtt.getDescriptor()
						.getCategory();
				// Only the first selected attribute of a category sets its factor. Later
				// attributes of the same category are skipped.
				if (!attributeScalingFactors.containsKey(strCategoryName)) {
					// Find the magnitude & value to scale for this category
					for (int row = 0; row < mdl.getRowCount(); row++) {
						String category = (String) mdl.getValueAt(
								row,
								1);
						String riskAttitude = (String) mdl
								.getValueAt(
										row,
										2);
						// Check for the right row
						if (strCategoryName.equals(category)
								&& riskAttitude
										.equals(strRiskAttitude)) {
							double dScalingFactor = Double
									.parseDouble(mdl
											.getValueAt(
													row,
													5)
											.toString());
							// This value is multiplied by the magnitude in the
							// utility table
							// We need to multiply by this factor in order to
							// scale the attribute relative to the others
							double dAttributeMagnitude = 1.0;
							// Get the actual quantity to scale for this field
							if (!curAtt.isMonetary()) {
								AnalysisParameter paramAttributeScaling = map
										.get(strCategoryName);
								// Get the actual quantity from the param entered
								// by the user
								dAttributeMagnitude = ((Double) paramAttributeScaling
										.getActualValue())
										.doubleValue();
							}
							// The raw weight is the table's scaling factor (column 5) times the
							// attribute magnitude. Monetary attributes use a magnitude of 1.0;
							// other attributes read it from the parameter keyed by the category
							// name, which must hold a Double.
							double dAttributeScalingFactor = dAttributeMagnitude
									* dScalingFactor;
							dTotal += dAttributeScalingFactor;
							attributeScalingFactors.put(
									strCategoryName,
									new Double(dAttributeScalingFactor));
						}
					} // For each category
				} // If we havent already seen this category
			} // If deriving off the decisionattribute object looks good
		}

		// Scale each scale factor considering the * terms
		double dTotalFactor = 0.0;
		// Normalize the factors so they sum to 1. For example, raw factors 2.0 and 6.0 become 0.25
		// and 0.75. A dTotal of zero gives NaN factors.
		for (String strCategoryName : attributeScalingFactors.keySet()) {
			// First We need to divide the weight by the total, held in dTotal
			double dFactor = attributeScalingFactors.get(
					strCategoryName).doubleValue()
					/ dTotal;
			dTotalFactor += dFactor;
			logger.debug("################### For category = "
					+ strCategoryName + " scaling factor = " + dFactor);
			attributeScalingFactors.put(strCategoryName, new Double(dFactor));
		}
		logger.debug("############################ Total scaling factor = "
				+ dTotalFactor);

	}

	/**
	 * Evaluates a utility expression; throws if it is invalid.
	 * 
	 * @param parseText
	 * @return
	 */
	private double getUtility(String parseText) {
		try {
			double n = CalcUtil.evaluate(parseText);
			// Negative utilities are clamped to 0
			if (n < 0) {
				n = 0;
			}
			return n;
		} catch (ExpressionEvaluationException e) {
			logger.debug("expression was invalid");
			throw new IllegalArgumentException("Utility expression was invalid: " + parseText, e);
		}
	}

	/**
	 * This gets a table to return outside the task.
	 * 
	 * @param dbfModel
	 * @return
	 */
	private TableDataset getConsequenceTable(DefaultTableModel dbfModel, int nIdx) {
		String tableFriendlyName = null;
		String tableType = null;
		TableDataset dbfDS = new TableDataset();
		dbfDS.setTableModel(dbfModel);
		// The result dataset depends on the method selected

		if (decisionMethod == 0) {
			tableType = "ncsa.maeviz.decisionsupport.schemas.ecaConsequenceTable";
			tableFriendlyName = " - ECA Consequence Table" + nIdx;
		} else if (decisionMethod == 1) {
			tableType = "ncsa.maeviz.decisionsupport.schemas.mautConsequenceTable";
			tableFriendlyName = " - MAUT Consequence Table" + nIdx;
		}
		if (this.resultName != null) {
			tableFriendlyName = this.resultName + tableFriendlyName;
		}
		dbfDS.setFriendlyName(tableFriendlyName);

		dbfDS.setTypeId(tableType);
		return dbfDS;
	}

	private DecisionAttribute createDecisionAttribute(String attributeId) {
		DecisionAttribute decisionAttribute = null;
		try {
			decisionAttribute = (DecisionAttribute) BaseDescriptorHelper
					.createNewById(attributeId,
							"ncsa.maeviz.decisionsupport.decisionAttribute");
		} catch (UnknownExtensionException e) {
			logger.debug("Unknown attribute ID: " + attributeId);
			return null;
		}
		return decisionAttribute;
	}

	private void initMonteCarlo(DecisionSchemeElement dse, double[] damage) {
		// Adds exactly numSimulations simulations, one for each index i that the attribute
		// evaluation later receives.
		for (int i = 0; i < numSimulations; i++) {
			int nDamage = monty.getMonteCarloValue(damage);
			RandomVariable rbld = new RandomVariable("STR_DMG", nDamage);

			// Collapse is a two-outcome draw whose second probability is the last entry of the
			// damage array. For example, {0.5, 0.3, 0.2} gives {0.8, 0.2}.
			double[] dProbs = { 1.0 - damage[damage.length - 1],
					damage[damage.length - 1] };
			int bldgCollapse = monty.getMonteCarloValue(dProbs);
			RandomVariable rbldColl = new RandomVariable("COLLAPSE", bldgCollapse);

			Simulation newSimulation = new Simulation();
			newSimulation.addRandomVariable(rbld);
			newSimulation.addRandomVariable(rbldColl);
			dse.addSimulation(newSimulation);
		}
	}

	/**
	 * Creates the decision scheme element for one building feature and runs
	 * its Monte Carlo simulations.
	 */
	private DecisionSchemeElement getDecisionSchemeElement(Feature f) {

		String strBldgId = (String) f.getAttribute(f
				.getFeatureType().find("FeatureId"));
		String bldgName = (String) f.getAttribute(f.getFeatureType().find(
				Messages.getString("DecisionAnalysisTask.47")));

		DecisionSchemeElement newScheme = new DecisionSchemeElement(strBldgId,
				bldgName);
		// Add each building feature
		newScheme.addFeature(KEY_BLDGDAMAGE, f);

		// Kick off a MC for this scheme from the damage state probabilities
		int nLevel = 0;
		double[] dPerDam = DSUtils.getDamage(f, nLevel);
		this.initMonteCarlo(newScheme, dPerDam);

		return newScheme;
	}

	public void setBuildingDamage(Dataset[] damage) {
		logger.debug("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ setting building damage!");
		buildingDamage = damage;
	}

	public void setTimeOfEvent(String timeOfEvent) {
		this.timeOfEvent = timeOfEvent;
	}

	public void setTimeHorizon(double timeHorizon) {
		this.timeHorizon = timeHorizon;
	}

	public void setDiscountRate(double discountRate) {
		this.discountRate = discountRate;
	}

	public void setTimeMultiplier(double timeMultiplier) {
		this.timeMultiplier = timeMultiplier;
	}

	public void setRegionMultiplier(double regionMultiplier) {
		this.regionMultiplier = regionMultiplier;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	public void setDecisionMethod(int index) {
		decisionMethod = index;
	}

	public void setNumberSimulations(int n) {
		numSimulations = n;
	}

	public void setRiskAttitude(String strAttitude) {
		// Strings other than these two leave the current attitude unchanged.
		if (strAttitude.equals("Risk Seeking")) {
			riskAttitude = 1;
		} else if (strAttitude
				.equals("Risk Averse")) {
			riskAttitude = 0;
		}
	}

	public void setOutputSimulationTable(String strOutput) {
		// Any value other than "No" turns the simulation table on.
		if (strOutput.equals("No")) {
			outputSimulationTable = false;
		} else {
			outputSimulationTable = true;
		}
	}

	public void setParameters(Map<String, AnalysisParameter> parameters) {
		this.map = parameters;

	}

	/**
	 * Call after execute, since dsBuildingDatasets is null before it. Keys are BuildingDamage
	 * followed by the index, MonteCarloSummary followed by the index when simulation output is on,
	 * and UtilitySummary for MAUT.
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		if (decisionMethod == 1) {
			results.put("UtilitySummary", utilitySummaryTable);
		}
		for (int i = 0; i < dsBuildingDatasets.length; i++) {
			results.put("BuildingDamage" + i, dsBuildingDatasets[i]);
		}
		if (this.outputSimulationTable) {
			for (int i = 0; i < allSimulationResults.length; i++) {
				results.put("MonteCarloSummary" + i, allSimulationResults[i]);
			}
		}
		return results;
	}

}
