package ncsa.maeviz.legacy.tasks;

import com.vividsolutions.jts.geom.Point;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.exceptions.FragilityNotFoundException;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.fragilitycurves.PeriodFragilityCurve;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;
import ncsa.tools.common.exceptions.FailedComparisonException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.coverage.grid.GridCoverage2D;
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
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.geotools.geometry.DirectPosition2D;
import org.opengis.coverage.PointOutsideCoverageException;

/**
 * Computes per-building damage probabilities from fragility curves and hazard rasters, with an
 * optional liquefaction adjustment, and a table of retrofit costs between the current and the
 * retrofit code. Inputs are set through the setters before execute, and outputs are read from
 * getResults.
 */
public class BuildingTypeRetrofitTask implements Task {

	private final Logger logger = Logger.getLogger(this.getClass());
	
	// Damage Result Attribute Names
	public static final String COLLAPSE_PREVENTION = "CollPrev";
	public static final String LIFE_SAFETY = "LifeSfty";
	public static final String IMMEDIATE_OCCUPANCY = "ImmOcc";
	public static final String INSIGNIFICANT = "Insignific";
	public static final String MODERATE = "Moderate";
	public static final String HEAVY = "Heavy";
	public static final String COMPLETE = "Complete";
	public static final String MEAN_DAMAGE = "MeanDamage";
	public static final String MEAN_DAMAGE_DEV = "MDamageDev";

	// Task Input Data Key Names
	public static final String KEY_BUILDINGS = "buildings";
	public static final String KEY_FRAGILITIES = "fragilities";
	public static final String KEY_HAZARD = "hazard";
	public static final String KEY_FRAGILITY_MAPPING = "fragility-mapping";
	public static final String KEY_BUILDINGDAMAGERATIO = "damageratio";
	public static final String KEY_LIQUEFACTION = "liquefaction";
	public static final String KEY_RESULT_NAME = "resultName";
	public static final String KEY_FIELDNAME = "fieldname"; 
	public static final String KEY_BUILDINGFRAGILITYKEYMAP = "buildingfragilitykeymap";

	// Task Input Datasets
	private FeatureDataset buildingDataset;
	private FragilityDataset fragilityDataset;
	private MappingDataset fragilityMapping;
	private Dataset[] hazardDatasets;
	private RasterDataset liquefactionDataset;
	private TableDataset damageRatios;
	private Map<String, String> fragKeyBldgIDMap;
	private String fieldName; 
	
	private String resultName;

	// Task Output Datasets
	private FeatureDataset buildingResults;
	private TableDataset buildingRetrofitCost;
	
	// Error Message
	private String errorMessage = "";

	private List<String> conversionWarnings;

	@Override
	public void execute(IProgressMonitor monitor) throws TaskException {

		logger.debug("Computing Building Damage");
		// Get building inventory specified for attributes
		FeatureCollection features = null;
		try {
			features = buildingDataset.getFeatureSource().getFeatures();
		} catch (IOException e) {
			logger.debug("Failed to get the feature collection for the building dataset."); 
			throw new TaskException("Failed to get the feature collection for the building dataset.", e);
		}
		
		// Setup Monitor
		monitor.beginTask("Computing Building Damage", features.size());

		// Now we create the resulting feature collection
		// Get schema from building inventory and append necessary attributes
		FeatureType to = features.getSchema();
		List<AttributeType> atrList = new LinkedList<AttributeType>();

		AttributeType[] types = to.getAttributeTypes();
		for (AttributeType attributeType : types) {
			// Skip columns that are replaced by the damage result attributes
			if (!attributeColumnExists(attributeType.getName()))
				atrList.add(attributeType);
		}
		// The nine damage columns go after the kept inventory columns, in the order set by
		// createNewAttributeTypes.
		createNewAttributeTypes(atrList);

		// For now just create a DefaultFeatureType
		String newTypeName = "BuildingDmg";
		DefaultFeatureType newType = null;
		try {
			newType = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(
					atrList.toArray(new AttributeType[atrList.size()]),
					newTypeName);
		} catch (FactoryConfigurationError e) {
			logger.debug("Error creating schema in building retrofit analysis.", e);
		} catch (SchemaException e) {
			logger.debug("Error creating schema in building retrofit analysis.", e);
		}

		// check if liquefaction is greater than 15%
		boolean adjustForLiquefaction = false;
		if (liquefactionDataset != null) {
			// Hack to check if we should adjust
			String lpiAttribute = liquefactionDataset.getAttrib("lpi");
			if (lpiAttribute != null) {
				// A non-integer lpi value throws NumberFormatException and ends the task.
				int lpi = Integer.parseInt(lpiAttribute);
				if (lpi >= 15)
					adjustForLiquefaction = true;
			}
		}

		// initialize our list of hazard types
		// that we "need" so that we can print a list of what hazards
		// are needed, but were not found
		conversionWarnings = new LinkedList<String>();

		// Iterate through features and compute damage
		FeatureIterator iterator = features.features();
		FeatureCollection fc = FeatureCollections.newCollection();

		Vector buildingInfo = new Vector();
		Vector columnNames = new Vector();
		columnNames.add("Building ID");
		columnNames.add("Structure Type");
		columnNames.add("Old Code");
		columnNames.add("New Code");
		columnNames.add("Cost");
		try {
			while (iterator.hasNext()) {
				Feature feature = iterator.next();
				// Attribute 0 must be the Point geometry of the building.
				Point point = (Point) feature.getAttribute(0);

				// Find Fragility Key for features class
				String bldgclass = feature.getAttribute(feature.getFeatureType().find(fieldName)).toString();
				// Null when the building class has no entry in the key map. The "DummyKey" start
				// value is always overwritten.
				String fragilityKey = getFragilityKey(bldgclass);

				// Find Building Height
				double stories = 0;
				// A missing story count leaves the height at 0.
				Object storiesValue = feature.getAttribute("No_Stories");
				if (storiesValue != null)
					stories = Double.parseDouble(storiesValue.toString());

				FragilitySet fragilitySet = null;
				String retrofitCode = "";
				
				try {
					// get the retrofit set
					fragilitySet = FragilityMappingUtils.selectFragilitySet(
							fragilityDataset, feature, fragilityMapping,
							fragilityKey);
					retrofitCode = fragilitySet.getPropertyValue("Code");
				} catch (FailedComparisonException e) {
					// unless we're not retrofittable, then look
					// for a set with the non-retrofit code
					try {
						fragilitySet = FragilityMappingUtils.selectFragilitySet(
								fragilityDataset, feature, fragilityMapping,
								"Non-Retrofit Fragility ID Code");
						retrofitCode = fragilitySet.getPropertyValue("Code");
					} catch (FailedComparisonException e1) {
						// ahh, still can't find a fragility set. 
						// for now, just compute zero damage
						fragilitySet = null;
					} catch (FragilityNotFoundException e1) {
						e1.printStackTrace();
					}
				} catch (FragilityNotFoundException e) {
					e.printStackTrace();
				}

				// A separate lookup with the non-retrofit key supplies the current code. If it
				// fails, the current code stays "" and the retrofit cost comes out 0.
				FragilitySet f = null;
				String current_code ="";
				try{
					f = FragilityMappingUtils.selectFragilitySet(
							fragilityDataset, feature, fragilityMapping,
							"Non-Retrofit Fragility ID Code");
					current_code = f.getPropertyValue("Code");
				}catch(FailedComparisonException e1){
					f = null;
				} catch (FragilityNotFoundException e) {
					e.printStackTrace();
				}

				if (fragilitySet != null) {
					// Find Demand Type
					String demandType = fragilitySet.getPropertyValue("DemandType");
					String demandUnits = fragilitySet.getPropertyValue("DemandUnits");
					// Quick hack to get things working if ShakeMaps say Sa,
					// but fragility says HazusSa
					if (demandType.endsWith("Sa"))
						demandType = "Sa";
					// The period comes from the first curve only. It is 0 unless that curve is a
					// PeriodFragilityCurve.
					double buildingPeriod = findBuildingPeriod(stories,
							fragilitySet.getFragilities().get(0));
					// This may be null when no raster matches. findRasterPoint then returns 0, so
					// the building gets no result feature.
					RasterDataset haz_field = findHazard(demandType, buildingPeriod);
					double hazardValue = findRasterPoint(point.getX(), point.getY(), haz_field);
					// A zero hazard, including a point outside the raster or no matching raster,
					// adds no result feature, but the cost row below is still written. NaN is not
					// zero, so it gets through this check and is set to 0 further down.
					if (hazardValue != 0) {
						double[] damageStateProbabilities = null;
						double[] damageBinProbabilities = null;

						double[] currentDamageBinProbabilities = null;
						double[] currentDamageStatesProbabilities = null;
						try{
							// here we 1) convert the hazard to the
							// units and hazard type needed for the fragility
							// from the units and hazard type given by the raster
							String units = haz_field.getAttrib("units");
							String type = haz_field.getAttrib("hazard");
							double period = Double.parseDouble(haz_field.getAttrib("period"));
							if (Double.isNaN(hazardValue))
								hazardValue = 0;
							hazardValue = HazardUtil.convertHazard(hazardValue, units,
									period, type, demandUnits, demandType);

							LinkedList fragilities = (LinkedList) fragilitySet
							.getFragilities();
							// Holds three states, and the loop below writes one entry per curve,
							// so a fragility set used here must have at most three curves.
							damageStateProbabilities = new double[] {
									0, 0, 0 };
							// get the probability of at least being in a state
							// for each
							for (int i = 0; i < fragilities.size(); i++) {
								double prob = ((FragilityCurve) fragilities
										.get(i)).getValueAtPoint(hazardValue);
								damageStateProbabilities[i] = prob;
							}

							// First we check liquefaction results
							if (adjustForLiquefaction) {
								double liquefactionProb = findRasterPoint(point.getX(), point.getY(),
										liquefactionDataset);
								// adjust damage for liquefaction
								damageStateProbabilities = adjustDamageForLiquefaction(damageStateProbabilities,
										liquefactionProb);
								// finished adjusting for liquefaction
							}

							// now convert from probabilities of being atleast in a state
							// to probabilites of being in 1 damage bin(exactly).
							// e.g. the probability of having "insignifigant" damage
							// (and none of the other damage state types
							// "moderate","heavy", or "complete"(collapse)
							// Note: there are 4 damage bins and only 3 fragilities (others are computed)

								damageBinProbabilities = new double[] {1.0, 0.0, 0.0, 0.0};
								// insiginifigant = 1 - P(moderate) = 1- .4 =
								// .6 (originally .535257)
								// loop would need to be j < 4 to compute value for last damage state
								for (int j = 0; j < damageStateProbabilities.length; j++) {
									if (j == 0) { // for insignifigant we need
										// 1-P(moderate)
										damageBinProbabilities[j] = 1
										- damageStateProbabilities[j];
									} else {
										// we use P(less severe damage
										// state)- P(atleast in worse damage
										// state) = P(in current damage state)
										// ex. P(heavy) = .09 - P(complete) =
										// .09 - .015 = .075;
										damageBinProbabilities[j] = damageStateProbabilities[j-1]
										- damageStateProbabilities[j];
									}
								}
								// The last bin is the chance of reaching the worst state, so the
								// four bins sum to 1. Example: states {0.4, 0.09, 0.015} give bins
								// {0.6, 0.31, 0.075, 0.015}.
								damageBinProbabilities[damageStateProbabilities.length] = damageStateProbabilities[damageStateProbabilities.length-1];

								double meanDamage = getMeanDamage(damageBinProbabilities, 0);

								// get standard deviation
								double meanDamageStdDev = getDeviationOfMeanDamage(
										damageBinProbabilities, 0, meanDamage);

								Feature resultFeature = getResultFeature(
										feature, newType,
										damageStateProbabilities,
										damageBinProbabilities, meanDamage,
										meanDamageStdDev);
									// by adding the resultFeature to our collection,  
									// we assign it it is potential geometry(point/polygon/etc)
									fc.add(resultFeature);
							}catch( NullPointerException e){
								this.errorMessage = "Something was null, check that the hazard has period, hazard type and units defined.";
								throw new TaskException(this.errorMessage, e);
							}
						}
				} else {
					// no fragility set was found.
					// for now just apply 0 probability of damage to create new features
					// however, perhaps there is helpful info about this lack of damage
					// and maybe we should print out a message
					double[] damageStateProbabilities = new double[] { 0, 0, 0 };
					double[] damageBinProbabilities = new double[] {1.0, 0.0, 0.0, 0.0};

					double meanDamage = getMeanDamage(damageBinProbabilities, 0);

					// get standard deviation
					double meanDamageStdDev = getDeviationOfMeanDamage(
							damageBinProbabilities, 0, meanDamage);
					Feature resultFeature = getResultFeature(
							feature, newType,
							damageStateProbabilities,
							damageBinProbabilities, meanDamage,
							meanDamageStdDev);
						// by adding the resultFeature to our collection,  
						// we assign it it is potential geometry(point/polygon/etc)
						fc.add(resultFeature);

				}
				Vector currentRow = new Vector();

				currentRow.add(feature.getID());
				currentRow.add((String) feature.getAttribute("Struct_Typ"));
				currentRow.add(current_code);
				currentRow.add(retrofitCode);
				currentRow.add(Double.valueOf(
						findCostToRetrofit(feature, current_code, retrofitCode))
						.toString());
				buildingInfo.add(currentRow);

			}
		} finally {
			// Closing the iterator in finally releases the feature reader even if a building
			// throws.
			features.close(iterator);
		}

		// Each row carries five values in the order of these column names. The cost is stored as a
		// String.
		DefaultTableModel retrofitCostTable = new DefaultTableModel(
				buildingInfo, columnNames);

		buildingRetrofitCost = new TableDataset();
		buildingRetrofitCost.setTypeId("ncsa.maeviz.schemas.buildingRetrofitCostResults.v1.0");
		buildingRetrofitCost.setTableModel(retrofitCostTable);

		buildingRetrofitCost.setFriendlyName(resultName + " Retrofit Cost");

		CollectionDataStore ds = new CollectionDataStore(fc);

		FeatureSource fs = null;
		try {
			// The store exposes the collection under the type name "BuildingDmg", so this name
			// must match newTypeName.
			fs = ds.getFeatureSource(newTypeName);
		} catch (IOException e) {
			logger.debug("Error creating feature source in Building Retrofit Analysis.", e);
		}

		// Create new FeatureDataset for results
		buildingResults = new FeatureDataset();
		buildingResults.setFeatureSource(fs);
		buildingResults.setFeatureGeometryType(buildingDataset
				.getFeatureGeometryType());
		buildingResults.setFriendlyName(resultName != null ? resultName : "Building Damage");
		logger.debug("building type id: " + buildingDataset.getTypeId());
		// TODO: Generalize this
		if (buildingDataset.getTypeId().equalsIgnoreCase(
				"ncsa.maeviz.schemas.MAEBuildingInventory.v1.0"))
			buildingResults
			.setTypeId("ncsa.maeviz.schemas.maeBuildingDamage.v1.0");
		else if (buildingDataset
				.getTypeId()
				.equalsIgnoreCase(
				"ncsa.maeviz.schemas.buildingInventoryVer4.v1.0"))
			buildingResults
			.setTypeId("ncsa.maeviz.schemas.buildingDamageVer4.v1.0");
		else
			logger.debug("Unknown datatype: " + buildingDataset.getTypeId());
		buildingResults.setStyle(StyleProvider.createStyle(buildingResults));

		// Lists the demand types that were met only through conversion, together with the hazards
		// that are available.
		if (conversionWarnings.size() > 0) {
			printWarnings();
		}

	}

	private double findCostToRetrofit(Feature buildingFeature, String currentCode,
			String retrofitCode) {
		double cost = 0;
		// Equal codes cost nothing, and so does an unrecognised current code, including "" and
		// "High". Codes are compared ignoring case.
		if (currentCode.equalsIgnoreCase(retrofitCode))
			cost = 0;
		else if (currentCode.equalsIgnoreCase("Pre")) {
			// pre code
			cost = findCostToRetrofitFromPreCode(buildingFeature, retrofitCode);
		} else if (currentCode.equalsIgnoreCase("Low")) {
			// low code
			cost = findCostToRetrofitFromLowCode(buildingFeature, retrofitCode);
		} else if (currentCode.equalsIgnoreCase("Mod")) {
			// moderate code
			cost = findCostToRetrofitFromModCode(buildingFeature, retrofitCode);
		} else {
			// high code, nothing needs to be done
			// cost should already be 0
		}

		return cost;
	}

	private double findCostToRetrofitFromPreCode(Feature buildingFeature,
			String retrofitCode) {
		// From Pre code the cost is read directly from the
		// toLow, toMod or toHigh attribute
		double costToRetrofit = 0;
		if (retrofitCode.equalsIgnoreCase("Low")) {
			costToRetrofit = Double.parseDouble(buildingFeature.getAttribute(
					buildingFeature.getFeatureType().find("toLow")).toString());
		} else if (retrofitCode.equalsIgnoreCase("Mod")) {
			costToRetrofit = Double.parseDouble(buildingFeature.getAttribute(
					buildingFeature.getFeatureType().find("toMod")).toString());
		} else if (retrofitCode.equalsIgnoreCase("High")) {
			costToRetrofit = Double.parseDouble(buildingFeature.getAttribute(
					buildingFeature.getFeatureType().find("toHigh")).toString());
		}

		return costToRetrofit;
	}

	private double findCostToRetrofitFromLowCode(Feature buildingFeature,
			String retrofitCode) {
		// COST To Low
		// From Low to Mod = Mod Code - Low Code
		// From Low to High = High Code - Low Code

		double costToRetrofit = 0;
		// The toLow, toMod and toHigh columns hold costs measured from Pre code, so the cost of
		// upgrading from Low is the difference. Example: toLow 100 and toMod 250 give 150 from Low
		// to Mod.
		int retrofitColumn = buildingFeature.getFeatureType().find("toLow");

		if (retrofitCode.equalsIgnoreCase("Mod")) {
			// From Low to Mod = Mod Code - Low Code
			costToRetrofit = Double.parseDouble(
					buildingFeature.getAttribute(buildingFeature
							.getFeatureType().find("toMod")).toString())
							- Double
							.parseDouble(buildingFeature.getAttribute(
									retrofitColumn).toString());
		} else if (retrofitCode.equalsIgnoreCase("High")) {
			// From Low to High = High Code - Low Code	
			costToRetrofit = Double.parseDouble(
					buildingFeature.getAttribute(buildingFeature
							.getFeatureType().find("toHigh")).toString())
							- Double
							.parseDouble(buildingFeature.getAttribute(
									retrofitColumn).toString());
		}
		return costToRetrofit;
	}

	private double findCostToRetrofitFromModCode(Feature buildingFeature,
			String retrofitCode) {
		// COST To Mod
		// From Mod to High = High Code - Mod Code 
		double costToRetrofit = 0;
		// From Mod, only an upgrade to High has a cost. Any other target returns 0.
		int retrofitColumn = buildingFeature.getFeatureType().find("toMod");

		if (retrofitCode.equalsIgnoreCase("High")) {
			// From Mod to High = High Code - Mod Code
			costToRetrofit = Double.parseDouble(
					buildingFeature.getAttribute(buildingFeature
							.getFeatureType().find("toHigh")).toString())
							- Double
							.parseDouble(buildingFeature.getAttribute(
									retrofitColumn).toString());
		}

		return costToRetrofit;
	}

	/**
	 * This method prints out the conversion warnings
	 * 
	 * in this class, conversionWarnings is a list of the hazard types
	 * needed for this calculation, but that were not found
	 * in the list of hazard datasets.
	 * 
	 * it also prints out the list of hazards it does have.
	 */
	private void printWarnings() {
		logger.debug("The following hazard types were needed, but we did not find them.");
		for (String hazard : this.conversionWarnings) {
			logger.debug("hazard type not found: " + hazard);
		}

		logger.debug("Here are the hazard types we have: ");
		for (Dataset hazard : hazardDatasets) {
			RasterDataset haz = (RasterDataset) hazard;
			logger.debug(haz.getAttrib("hazard"));
		}
	}

	private Feature getResultFeature(Feature buildingFeature,
			DefaultFeatureType newType, double[] damageStateProbabilities,
			double[] damageBinProbabilities, double meanDamage,
			double meanDamageStdDev) {
		Object[] originalValues = buildingFeature.getAttributes(null);
		List<Object> atrList = new LinkedList<Object>();

		// add all the building inventory properties to the result
		for (int i = 0; i < originalValues.length; i++) {
			Object object = originalValues[i];
			String columnName = buildingFeature.getFeatureType()
			.getAttributeType(i).getName();

			// Skip columns that are replaced by the damage result attributes
			if (!attributeColumnExists(columnName))
				atrList.add(object);
		}

		// add the limit state and damage state probabilities, then the mean damage ratio and its
		// standard deviation
		for (double p : damageStateProbabilities)
			atrList.add(p);
		for (double p : damageBinProbabilities)
			atrList.add(p);
		atrList.add(meanDamage);
		atrList.add(meanDamageStdDev);

		Feature resultFeature = null;
		try {
			// Returns null if the values do not fit the schema.
			resultFeature = newType.create(atrList.toArray());
		} catch (IllegalAttributeException e) {
			e.printStackTrace();
		}

		return resultFeature;
	}

	public double getMeanDamage(double[] damageBinProbabilities, int i) {
		double meanDamage = 0;
		// Rows 0 to 3 of column 1 hold the mean damage ratios of the four bins as Strings. The
		// result is the sum of bin probability times bin mean, starting at bin i.
		double inMean = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(0, 1));
		double modMean = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(1,1));
		double heavyMean = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(2,1));
		double compMean = Double.parseDouble((String) damageRatios.getTableModel().getValueAt(3,1));
		meanDamage = ((inMean * damageBinProbabilities[i])
				+ (modMean * damageBinProbabilities[i + 1])
				+ (heavyMean * damageBinProbabilities[i + 2]) + (compMean * damageBinProbabilities[i + 3]));
		return meanDamage;
	}

	public double getDeviationOfMeanDamage(double[] damageBinProbabilities,
			int i, double meanDamage) {
		double deviationOfMeanDamage = 0;

		double[] meanDamageRatios = null;
		double[] stdDevDamageRatios = null;
		
		// The offset i is not used here; all four bins are read from index 0, and column 2 of the
		// table holds their standard deviations.
		meanDamageRatios = getMeanDamageRatios(damageRatios.getTableModel());
		stdDevDamageRatios = getSTDDamageRatios(damageRatios.getTableModel());

		double variance = 0; // variance = sum( localProb * (eDamageSquared +
								// eDamageAvg2))- totalAveDamageSquared
		double squaredMeanAvgDamage = 0;
		// Calculate sum(local probability*(std deviation^2 + mean
		// value^2))
		for (int x = 0; x < damageBinProbabilities.length; x++) {
			// Law of total variance: sum of p * (sd^2 + mean^2) over the bins, minus the squared
			// overall mean. If rounding leaves the variance slightly below zero, Math.sqrt returns
			// NaN.
			variance += (damageBinProbabilities[x] * (Math
					.pow(stdDevDamageRatios[x], 2) + Math
					.pow(meanDamageRatios[x], 2)));
		}
		// 2) Calculate square of mean damage and subtract from previous sum
		squaredMeanAvgDamage = Math.pow(meanDamage, 2); 
		variance -= squaredMeanAvgDamage;
		deviationOfMeanDamage = Math.sqrt(variance);
		return deviationOfMeanDamage;

	}


	private double[] getMeanDamageRatios(DefaultTableModel defaultTableModel) {
		double[] means = new double[4];
		means[0] = Double.parseDouble((String)defaultTableModel.getValueAt(0, 1));
		means[1] = Double.parseDouble((String)defaultTableModel.getValueAt(1, 1));
		means[2] = Double.parseDouble((String)defaultTableModel.getValueAt(2, 1));
		means[3] = Double.parseDouble((String)defaultTableModel.getValueAt(3, 1));
		return means; 
	}
	
	private double[] getSTDDamageRatios(DefaultTableModel defaultTableModel) {
		double[] stdDevs = new double[4];
		stdDevs[0] = Double.parseDouble((String)defaultTableModel.getValueAt(0, 2));
		stdDevs[1] = Double.parseDouble((String)defaultTableModel.getValueAt(1, 2));
		stdDevs[2] = Double.parseDouble((String)defaultTableModel.getValueAt(2, 2));
		stdDevs[3] = Double.parseDouble((String)defaultTableModel.getValueAt(3, 2));
		return stdDevs; 
	}

	/**
	 * Returns a new array of the same length and leaves the input unchanged. The debug lines read
	 * indexes 0 to 2, so the input needs at least three entries.
	 */
	public double[] adjustDamageForLiquefaction(
			double[] damageStateProbabilities, double liquefactionProb) {
		double newprob = 0;
		double[] newDamageStateProbabilities = new double[damageStateProbabilities.length];
		for (int i = 0; i < damageStateProbabilities.length; i++) {
			// Combines the two probabilities as P(A or B) for independent events, p + q - p*q.
			// Example: state 0.4 with liquefaction 0.2 gives 0.4 + 0.2 - 0.08 = 0.52.
			newprob = damageStateProbabilities[i] + liquefactionProb
					- (damageStateProbabilities[i] * liquefactionProb);
			newDamageStateProbabilities[i] = newprob;
		}

		logger.debug("liqeufaction prob: " + liquefactionProb);

		logger.debug("old dmg: " + damageStateProbabilities[0] + ", "
				+ damageStateProbabilities[1] + ","
				+ damageStateProbabilities[2]);

		logger.debug("adjusted dmg: " + newDamageStateProbabilities[0] + ", "
				+ newDamageStateProbabilities[1] + ","
				+ newDamageStateProbabilities[2]);

		return newDamageStateProbabilities;

	}

	/**
	 * Returns the first band of the sample. A point outside the coverage, or a null raster, reads
	 * as 0.
	 */
	private double findRasterPoint(double x, double y, RasterDataset raster) {
		// TODO Be careful about which coordinate system these points are in
		// may have to convert from world to raster coords
		double[] result = null;
		Point2D.Double p = new Point2D.Double();
		p.x = x;
		p.y = y;

		DirectPosition2D position = new DirectPosition2D(x, y);
		double[] temp = null;
		if (raster != null) {
			GridCoverage2D coverage = raster.getGridCoverage();
			try {
				temp = coverage.evaluate(position, temp);
			} catch (PointOutsideCoverageException e) {
				// if its out of the coverage, its value is 0.
				temp = new double[1];
				temp[0] = 0;
			}
			result = temp;
		} else
			result = new double[] { 0 };

		return result[0];
	}

	/**
	 * Height is passed to the curve as given. A curve without periods yields 0, which findHazard
	 * compares against raster periods.
	 */
	private double findBuildingPeriod(double height, FragilityCurve curve) {
		// 1. Search Fragility Curve for available Periods
		// 2. If available use it as period
		// 3. If not available use 0 as period
		if (curve instanceof PeriodFragilityCurve)
			return ((PeriodFragilityCurve) curve).getPeriod(height);
		return 0;
	}

	/**
	 * A raster of exactly the demand type always wins over one that only converts to it.
	 * Conversions are looked at only when no exact match exists. Among several candidates the
	 * nearest period is chosen, and on a tie the earliest one is kept.
	 */
	private RasterDataset findHazard(String demandType, double buildingPeriod) {
		List<RasterDataset> eligibleHazards = new LinkedList<RasterDataset>();
		// Traverse array and check to see if it
		// contains the neccessary hazard type

		for (Dataset hazard : hazardDatasets) {
			RasterDataset hazarddata = (RasterDataset) hazard;
			if (hazarddata.getAttrib("hazard").equalsIgnoreCase(demandType)) {
				eligibleHazards.add(hazarddata);
			}
		}

		// if we didn't find any hazards of the demand type,
		// collect the hazards that can be converted to it
		if (eligibleHazards.size() == 0) {
			for (Dataset hazard : hazardDatasets) {
				RasterDataset hazarddata = (RasterDataset) hazard;
				// Every hazard raster must carry a "hazard" attribute and a numeric "period"
				// attribute here, or parsing fails.
				String[] hazardConversionTypes = HazardUtil
				.findHazardConversionTypes(hazarddata.getAttrib("hazard"), Double
						.parseDouble(hazarddata.getAttrib("period")));
				for (String hazardType : hazardConversionTypes) {
					if (hazardType.equalsIgnoreCase(demandType)) {
						// since we have a raster none the less, we'll add
						// it to the list
						// of used hazards if we previously found it, then its
						// already in the list

						if (!this.conversionWarnings.contains(demandType)) {
							// Records demand types that are served only through conversion, so
							// printWarnings can list them after the run.
							this.conversionWarnings.add(demandType);
						}

						if (!eligibleHazards.contains(hazarddata)) {
							eligibleHazards.add(hazarddata);
						}
					}
				}
			}
		}

		// if we still didn't find one..
		// there are no hazards in our data set that can become the demand type
		// we should probably warn the user/developer
		if (eligibleHazards.size() == 0) {
			logger.debug("Did not find appropriate hazard or a conversion");
			logger.debug("looking for: " + demandType);
			logger.debug("here is what we have: ");
			for (Dataset hazard : hazardDatasets) {
				RasterDataset haz = (RasterDataset) hazard;
				logger.debug(haz.getAttrib("hazard"));
			}
			return null;

		} else if (eligibleHazards.size() == 1) {
			return eligibleHazards.get(0);
		}

		// search for closest hazard period
		RasterDataset hazard = eligibleHazards.get(0);
		double nearness = Math.abs(buildingPeriod
				- Double.parseDouble(hazard.getAttrib("period")));
		for (int i = 1; i < eligibleHazards.size(); i++) {
			double hazardPeriod = Double.parseDouble(eligibleHazards.get(i)
					.getAttrib("period"));
			double currentNearness = Math.abs(buildingPeriod - hazardPeriod);
			if (currentNearness < nearness) {
				nearness = currentNearness;
				hazard = eligibleHazards.get(i);
			}
		}

		return hazard;
	}

	/**
	 * Names of the columns the result schema adds. Input columns with these names are dropped so
	 * the result schema has no duplicate names.
	 */
	private boolean attributeColumnExists(String columnName) {
		boolean exists = false;
		if (columnName.equals(COLLAPSE_PREVENTION))
			exists = true;
		else if (columnName.equals(MEAN_DAMAGE))
			exists = true;
		else if (columnName.equals(COMPLETE))
			exists = true;
		else if (columnName.equals(LIFE_SAFETY))
			exists = true;
		else if (columnName.equals(IMMEDIATE_OCCUPANCY))
			exists = true;
		else if (columnName.equals(INSIGNIFICANT))
			exists = true;
		else if (columnName.equals(MODERATE))
			exists = true;
		else if (columnName.equals(HEAVY))
			exists = true;
		else if (columnName.equals(MEAN_DAMAGE_DEV))
			exists = true;
		return exists;
	}

	/**
	 * The order of this list fixes the column order of the result schema.
	 */
	private void createNewAttributeTypes(List<AttributeType> atrList) {
		atrList.add(AttributeTypeFactory
				.newAttributeType(IMMEDIATE_OCCUPANCY, Double.class));
		atrList.add(AttributeTypeFactory.newAttributeType(LIFE_SAFETY,
				Double.class));
		atrList.add(AttributeTypeFactory.newAttributeType(COLLAPSE_PREVENTION,
				Double.class));
		atrList.add(AttributeTypeFactory.newAttributeType(INSIGNIFICANT,
				Double.class));
		atrList.add(AttributeTypeFactory.newAttributeType(MODERATE,
				Double.class));
		atrList.add(AttributeTypeFactory.newAttributeType(HEAVY, Double.class));
		atrList.add(AttributeTypeFactory.newAttributeType(COMPLETE,
				Double.class));
		atrList
		.add(AttributeTypeFactory.newAttributeType(MEAN_DAMAGE,
				Double.class));
		atrList.add(AttributeTypeFactory.newAttributeType(MEAN_DAMAGE_DEV,
				Double.class));
	}

	/**
	 * Returns null when the material type has no mapped key.
	 */
	private String getFragilityKey(String materialType) {
		String fragilityKey = "DummyKey";
		fragilityKey = this.fragKeyBldgIDMap.get(materialType);
		return fragilityKey;
	}

	public void setBuildingDataset(FeatureDataset datasets) {
		buildingDataset = datasets;
	}

	public void setFragilityDataset(FragilityDataset dataset) {
		fragilityDataset = dataset;
	}

	public void setFragilityMapping(MappingDataset dataset) {
		fragilityMapping = dataset;
	}

	public void setHazardDatasets(Dataset[] datasets) {
		hazardDatasets = datasets;
	}

	public void setLiquefactionDataset(RasterDataset dataset) {
		liquefactionDataset = dataset;
	}
	
	public void setFragilityKeyBuildingIDMap( Map<String, String> fragilityKeyMap ) {
		fragKeyBldgIDMap = fragilityKeyMap;
	}
	
	public void setBuildingDamageRatios (TableDataset dataset) {
		damageRatios = dataset;
	}
	
	public void setResultName(String friendlyname) {
		resultName = friendlyname;
	}
	
	public void  setFieldName (String fieldname) {
		this.fieldName = fieldname; 
	}
	
	public String getErrorMessage () {
		return errorMessage;
	}

	public Map<String, Dataset> getResults() {
		Map<String, Dataset> map = new HashMap<String, Dataset>();
		map.put("buildingDamagev4", buildingResults);
		map.put("BuildingRetrofitCost",buildingRetrofitCost);
		return map;
	}
}
