package ncsa.maeviz.legacy.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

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
import ncsa.gis.util.RasterUtils;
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
import org.opengis.coverage.PointOutsideCoverageException;

/******************************************************************************
 * 
 * BuildingRetrofit: is a modified version of the BuildingDamage class. The 
 * method of determining building damage and mean damage is exactly the same.
 * However, additional statistics are outputed in order to determine the cost
 * and feasibility of retrofitting the building stock.
 *
 ******************************************************************************/

public class BuildingRetrofitTask implements Task{
	
	private final Logger logger =
		Logger.getLogger(this.getClass());
	
	//Class Constants
	public static final String RESULT = "buildingDamagev4";
	
	/**
	 * These values are the attribute names added to the result features. Most of them also decide
	 * which input columns attributeColumnExists drops.
	 */
	public static final String COLLAPSE_PREVENTION = "CollPrev", LIFE_SAFETY = "LifeSfty", 
					IMMEDIATE_OCCUPANCY = "ImmOcc", INSIGNIFICANT = "Insignific", 
					MODERATE = "Moderate", HEAVY = "Heavy", COMPLETE = "Complete", 
					MEAN_DAMAGE = "MeanDamage", MEAN_DAMAGE_DEV = "MDamageDev",
					HAZARD_TYPE_COL = "HazardType", HAZARD_VAL_COL = "HazardVal",
					OLD_CODE_COL = "Old Code", NEW_CODE_COL = "New Code", 
			   	    RETROCOST = "Cost";

	/*Keys for the passed in data*/
	public static final String KEY_BUILDINGS = "buildings" , 
			KEY_FRAGILITIES = "fragilities" , 
			KEY_HAZARD = "hazard" , 
			KEY_FRAGILITY_MAPPING = "fragility-mapping" , 
			KEY_BUILDINGDAMAGERATIO = "damageratio" ,
			KEY_LIQUEFACTION = "liquefaction",
			KEY_RESULT_NAME = "resultName";
	
	/*Keys that are input only in the parameters page*/
	public static final String KEY_BUILDINGFRAGILITYKEYMAP = "buildingfragilitykeymap", 
				KEY_BUILDINGCOSTESTIMATE = "buildingcostestimate", 
				KEY_DAMAGE_METHOD = "damagemethod";
	
	
	/**
	 * String to use for separating values in feature attributes, in this case
	 * a space.
	 */
	public static final String WHITE_SPACE = " ";

	/*Below are all the object instance variables 
	 * that are retrieved from the input data*/
	
	/** Dataset containing the building information for this project */
	private FeatureDataset buildingDataset;
	
	private FeatureDataset buildingCostDataset;
	
	/** Dataset containing the fragility curves information for this project */
	private FragilityDataset fragilityDataset;
	
	/** Dataset containing the datasets used to map fragilities to buildings based
	 * on Building properties
	 */
	private MappingDataset fragilityMapping;
	
	/** Datasets containing different hazard rasters, for use in this computation*/
	private Dataset[] hazardDatasets;
	
	/** Dataset containing the liquefaction dataset used for this computation*/
	private FeatureDataset liquefactionDataset;
	
	/** Dataset containing the mean damage ratios and standard deviations for
	 * the computations
	 */
	private TableDataset damageRatios;
		
	/** Holds the Map that links a building id with is corresponding liquefaction
	 * shakemap data.
	 */
	private Map<String, double[]>liquefactionData;
	
	/** Holds the Map that links a building id with its corresponding fragility key
	 */
	private Map<String, String> fragKeyBldgIDMap;
	
	/** Holds the user specified name for this result 
	 */
	private String resultName;
	
	/*Below are all the object instance variables that will be created and stored
	 * for this model
	 */
	private FeatureDataset buildingResults;
	
	private TableDataset buildingRetrofitCost;
	
	private String errorMessage = "";

	/** This list is used to keep track of previously created warnings about
	 * needed conversions.
	 */
	private List<String> conversionWarnings;
	
	/**
	 * Set only by updateDamageMethod at the start of execute, and at most one of them is ever
	 * true.
	 */
	private boolean useNEHRPHazSpectrum = false;
	private boolean useHAZUSHazSpectrum = false;
	/* These are the different choices for the method that damages are calculated
	 * using.  The first array element will always be the default method.
	 */
	public static final String[] damageMethods = new String[]{"Default", "NEHRP Spectrum", "HAZUS Spectrum"};

	/*Determines which of the methods to determine building damage using the algorithms in BuildingRetrofitAnalysis to use
	 * 0: Default
	 * 1: NEHRP Spectrum
	 * 2: HAZUS Spectrum
	 */
	private String damageMethod = damageMethods[0];
	

	//Keeps track if a liquefaction dataset exists and data should be 
	//retrieved from it.
	private boolean useLiquefaction = false;

	/***************************************
	 * Start of Code for Task execution
	 ***************************************/
	public void execute(IProgressMonitor monitor) throws TaskException
	{
		System.gc();
		updateDamageMethod();
		//	Get the feature collection for all the buildings
		FeatureCollection buildings = null;
		try {
			 buildings = buildingDataset.getFeatureSource().getFeatures();
		} catch (IOException e11) {
			logger.error("Failed to get the feature collection for the building dataset.", e11);
			throw new TaskException("Failed to get the feature collection for the building dataset.", e11);
		}
		monitor.beginTask(Messages.getString("BuildingRetrofitTask.monitorLabel"), buildings.size());
		
		FeatureType buildingSchema = buildings.getSchema();

		List<AttributeType> attribTypes = new LinkedList<AttributeType>();
	
		// Damage, mean, deviation and hazard columns already on the input, as on an earlier damage
		// result, are dropped here. createNewAttributeTypes then appends them again in its fixed
		// order.
		for(AttributeType att : buildingSchema.getAttributeTypes())
			if(!attributeColumnExists(att.getName()))
				attribTypes.add(att);

		createNewAttributeTypes(attribTypes);
	
		String resultFeatureName = "BuildingDmg";

		DefaultFeatureType resultFeatureType = null;
		try 
		{
			resultFeatureType = (DefaultFeatureType)FeatureTypeBuilder.newFeatureType(attribTypes.toArray(new AttributeType[attribTypes.size()]), resultFeatureName);
		} 
		catch (FactoryConfigurationError e) 
		{
			logger.debug("Error creating schema in building retrofit analysis.", e);
		} 
		catch (SchemaException e) 
		{
			logger.debug("Error creating schema in building retrofit analysis.", e);
		}

		if(liquefactionDataset != null)
		{
			useLiquefaction = true;
			initLiquefactionData();
		}
		
		conversionWarnings = new LinkedList<String>();

		FeatureIterator fi = buildings.features();

		FeatureCollection resultBuildings = FeatureCollections.newCollection();
	
		//headers for building retrofit dataset 
		Vector data = new Vector();
		Vector colNames = new Vector();

		colNames.add("Building ID");
		colNames.add("Structure Type");
		colNames.add(OLD_CODE_COL);
		colNames.add(NEW_CODE_COL);
		colNames.add(RETROCOST);
		
		//buildingCostDataset stores the cost of veriuos retrofits for each
		//of the buildings
		Map<String, Feature> costEstimates = buildFeatureLookupMap(buildingCostDataset);
		
		try {
			//Determine whether the building dataset input to this analysis is of type schema v0.0 or v1.0
			//0 indicates that it's of type schema v0.0 and 1 indicates that it's of type schema v1.0
			//since they will have the same schema version id
			int dataSetID = 0;
			// Only a building damage result input reads the building ID from its FeatureId
			// attribute. Every other type uses the feature's own ID. That ID keys the fragility
			// key map, the cost lookup and the liquefaction data.
			if(buildingDataset.getTypeId().equalsIgnoreCase("ncsa.maeviz.schemas.buildingDamageVer4.v1.0"))
			{
				dataSetID = 1;
			}
			
			//go through a while statement to loop through all buildings
			while(fi.hasNext())
			{
				Feature f = fi.next();
				// Attribute 0 must be the Point geometry, because any other type fails this cast.
				Point location = (Point)f.getAttribute(0);
				
				/*Get the key for this building and see if there was an associated fragility
				 * curve in the CSV file. If not, continue to use the old method to find
				 * the fragility curve.*/
				String fragKey = null;
				String buildingID = null;
				
				//Building Inventory data schema version v1.0 the fragility keys are linked
				//with FeatureID
				if(dataSetID == 1)
				{
				int featIDIndex = f.getFeatureType().find("FeatureId");
				buildingID = (String)f.getAttribute(featIDIndex);
				}
				//else the given data set has data of schema version v0.0
				else
				{
					buildingID = f.getID();
				}
				fragKey = getFragilityKey(buildingID);
				
				//Get number of stories for each building
				double no_stories = 0;
				// Both spellings of the story count are accepted. A missing value leaves 0 stories
				// for the period calculation.
				Object noStories = f.getAttribute("No_Stories");
				if(noStories == null)
					noStories = f.getAttribute("no_stories");
				if(noStories != null)
					no_stories = Double.parseDouble(noStories.toString());


				//Select the fragility by first preference in the fragility mapping, then
				//the second preference, etc.

				//Fragility set for retrofit building
				FragilitySet fragilitySet = null;
				//Stores the post retrofit code
				String postRetrofitCode = "Uknown";
				// If the building's key fails to match or yields null, selection retries with the
				// non-retrofit key. If the fragility is not found, fragilitySet stays null and the
				// building is written with zero damage and zero cost.
				try
				{
					fragilitySet = FragilityMappingUtils.selectFragilitySet(fragilityDataset,f,fragilityMapping,fragKey);
					postRetrofitCode = fragilitySet.getPropertyValue("Code");
				}
				catch(FailedComparisonException e)
				{
					try{
						fragilitySet = FragilityMappingUtils.selectFragilitySet(fragilityDataset,f, fragilityMapping, 
								 "Non-Retrofit Fragility ID Code");
						postRetrofitCode = fragilitySet.getPropertyValue("Code");

					}
					catch(FailedComparisonException fce)
					{}
					catch (FragilityNotFoundException e1) {
						e1.printStackTrace();
					}
				}
				
				catch(NullPointerException e)
				{
					try
					{
						fragilitySet = FragilityMappingUtils.selectFragilitySet(fragilityDataset,f,fragilityMapping,
								"Non-Retrofit Fragility ID Code");
						postRetrofitCode = fragilitySet.getPropertyValue("Code");
					}
					catch(FailedComparisonException fce){}
					catch(NullPointerException ne){
						
					} catch (FragilityNotFoundException e1) {
						e1.printStackTrace();
					}
				} catch (FragilityNotFoundException e) {
					e.printStackTrace();
				}
				
				
				//Fragility set for non-retrofit building
				FragilitySet nonretrofitFragilitySet = null;
				//Stores the pre-retrofit code
				String preRetrofitCode = "Unknown";
				// The pre-retrofit set is always looked up with the non-retrofit key. A building
				// missing from the key map gets that same key from getFragilityKey, so both
				// lookups use the same arguments.
				try{
					nonretrofitFragilitySet = FragilityMappingUtils.selectFragilitySet(fragilityDataset,f, fragilityMapping, 
								 "Non-Retrofit Fragility ID Code");
						preRetrofitCode = nonretrofitFragilitySet.getPropertyValue("Code");

				}
				catch(FailedComparisonException fce)
				{
					logger.debug("Could not find a fragility curve for this building: " + f);
				}
				catch(NullPointerException e)
				{
					logger.debug("Could not find an old fragility curve for this building: " + f);
				} catch (FragilityNotFoundException e) {
					e.printStackTrace();
				}
	
				double retroCost = 0;
				
				if(fragilitySet != null)
				{
					/*Fragilities work based on a demand type and demand units, so we find 
					 * out what those are so we can find the appropriate hazard data and hazard
					 * units for the fragility curve.*/
					String demandType = fragilitySet.getPropertyValue("DemandType");
					String demandUnit = fragilitySet.getPropertyValue("DemandUnits");
					/*findBuildingPeriod returns 0 if this FragilityCurve is not a period based fragility curve.  This
					 * is what happens below and why it makes sense to look at this before using the demand type.*/
					double period = findBuildingPeriod(no_stories, fragilitySet.getFragilities().get(0));
					
					// A demand type written as "<period> Sa" carries its own period. The first
					// space-separated token replaces the building period, and the type becomes
					// plain "Sa". If that token is not a number, the building period is kept. A
					// demand type of exactly "Sa" is left alone.
					if(!demandType.equalsIgnoreCase("Sa") && demandType.endsWith("Sa"))
					{
						try{
							period = Double.parseDouble(demandType.split(WHITE_SPACE)[0]);
						} catch(NumberFormatException e)
						{}
						demandType = "Sa";
					}
					//Get the hazard raster for the demand type
					RasterDataset hazard = HazardUtil.findHazard(hazardDatasets, demandType, period);


					double hazardValue = 0.0;

					// The NEHRP spectrum replaces the raster value for every demand type, while
					// the HAZUS spectrum does so only for Sa.
					if(useNEHRPHazSpectrum || (useHAZUSHazSpectrum && demandType.equals("Sa")))
					{
						hazardValue = getAdjustedHazardValue(location.getX(), location.getY(), period);
					}
					else
						hazardValue = findRasterPoint(location.getX(), location.getY(), hazard);

					// A zero hazard puts the building wholly in the first damage state. NaN is not
					// equal to 0.0, so it takes this branch and is zeroed before conversion.
					if(hazardValue != 0.0)
					{
						//TODO:Handle this above where we are setting this up
						double damageResults[] = null;

						double mean = 0.0;
						double standard = 0.0;

						try{
							String hazardUnit = hazard.getAttrib("units");
							String hazardType = hazard.getAttrib("hazard");

							//Handle the case that the hazard value is NAN (not a number).
							if(Double.isNaN(hazardValue))
								hazardValue = 0.0;

							//Convert the hazard value to the fragility's demand type and units
							double convertedHazardValue = 
								HazardUtil.convertHazard(hazardValue, hazardUnit, Double.parseDouble(hazard.getAttrib("period")), hazardType, demandUnit, demandType);

							//Evaluate each fragility curve at the hazard value.
							LinkedList<FragilityCurve> curves = (LinkedList<FragilityCurve>)fragilitySet.getFragilities();
							// Holds one exceedance value per curve, so fragility sets are expected
							// to have at most three curves. A set with fewer curves leaves the
							// remaining entries at 0.
							damageResults = new double[]{0.0, 0.0, 0.0};
							for(int i = 0; i < curves.size(); i++)
							{
								damageResults[i] = curves.get(i).getValueAtPoint(convertedHazardValue);
							}
	
							//first, adjust the initial damageResults for liquefaction ...damageResults[0] [1] and [2]
							if(useLiquefaction)
							{
								// Ground-failure values are keyed by the liquefaction dataset's
								// FeatureId. A building with no entry gets null here, which throws
								// inside the adjustment. The catch below then handles it, and that
								// building gets no result feature.
								damageResults = adjustDamageForLiquefaction(damageResults, liquefactionData.get(buildingID));
							}


							// Turns the three exceedance probabilities into four damage-state
							// probabilities that do not overlap and sum to 1. Example: exceedances
							// 0.6, 0.3, 0.1 give states 0.4, 0.3, 0.2, 0.1.
							double[] damageStates = new double[]{1.0, 0.0, 0.0, 0.0};
				
							/* Turn the exceedance probabilities into discrete damage state probabilities */
							for(int i = 0; i < damageResults.length; i++) {
								if(i == 0) {
									damageStates[i] = 1 - damageResults[i];
								} else {
									damageStates[i] = damageResults[i-1] - damageResults[i];
								}
							}
							// The highest state has no higher curve to subtract, so it takes the
							// last exceedance value directly. The loop above fills only the first
							// three entries.
							damageStates[damageResults.length] = damageResults[damageResults.length-1];
							//compute the mean of the results
							mean = getMeanDamage(damageStates, 0);
							//compute the standard of deviation of the results
							standard = getDeviationOfMeanDamage(damageStates, 0, mean);
							
							// A building with no entry in the cost dataset gets null here, which
							// findCostToRetrofit turns into a cost of 0.
							retroCost = findCostToRetrofit(costEstimates.get(buildingID), preRetrofitCode, postRetrofitCode);
							resultBuildings.add(getResultFeature(f, resultFeatureType, damageResults, damageStates, mean, standard, preRetrofitCode, postRetrofitCode, retroCost, hazardType, convertedHazardValue));

						} catch(NullPointerException e)
						{
							errorMessage = Messages.getString("BuildingRetrofitTask.somethingWasNull");
						}
					}
					else
					{
						double damageResults[] = new double[]{0.0, 0.0, 0.0};

						/* With no hazard, the building is entirely in the first damage state */
						double damageStates[] = new double[]{1.0, 0.0, 0.0, 0.0};

						//compute the mean of the results
						double mean = getMeanDamage(damageStates, 0);
						
						//compute the standard of deviation of the results
						double standard = getDeviationOfMeanDamage(damageStates, 0, mean);
						
						retroCost = findCostToRetrofit(costEstimates.get(buildingID),preRetrofitCode,postRetrofitCode);
						resultBuildings.add(getResultFeature(f, resultFeatureType, damageResults, damageStates, mean, standard, preRetrofitCode, postRetrofitCode, retroCost, demandType, hazardValue));
					}

				}
				else
				{
					double damageResults[] = new double[]{0.0, 0.0, 0.0};
					double damageStates[] =new double[]{1.0, 0.0, 0.0, 0.0};

					//compute the mean of the results
					double mean = getMeanDamage(damageStates, 0);
					
					//compute the standard of deviation of the results
					double standard = getDeviationOfMeanDamage(damageStates, 0, mean);
					
					retroCost = 0;
					// The cost table row below uses preRetrofitCode and postRetrofitCode, not
					// these literals.
					resultBuildings.add(getResultFeature(f, resultFeatureType, damageResults, damageStates, mean, standard, "Unkown", "Uknown", retroCost, " ", 0.0));
				}
				//remove the processed building from the cost lookup map
				costEstimates.remove(buildingID);
				//After getting all the cost info, a building/vector is created to house the info
				Vector row = new Vector();
				row.add(buildingID);
				row.add((String) f.getAttribute("Struct_Typ"));
				row.add(preRetrofitCode);
				row.add(postRetrofitCode);
				row.add(new Double(retroCost).toString());
				data.add(row);
				monitor.worked(1);
			}
		}
		finally {
			buildings.close(fi);
		}
		// The column order matches each row built above: ID, structure type, old code, new code
		// and cost as text.
		DefaultTableModel costModel = new DefaultTableModel(data, colNames);
		
		this.buildingRetrofitCost = new TableDataset();
		buildingRetrofitCost.setTypeId("ncsa.maeviz.schemas.buildingRetrofitCostResults.v1.0");
		buildingRetrofitCost.setTableModel(costModel);
		buildingRetrofitCost.setFriendlyName(this.resultName + Messages.getString("BuildingRetrofitTask.retrofitCost"));

		CollectionDataStore resultFS = new CollectionDataStore(resultBuildings);

		FeatureSource result = null;
		try {
			result = resultFS.getFeatureSource(resultFeatureName);
		} catch (IOException e) {			
			logger.debug("Error creating feature source in Building Retrofit Analysis.", e);
		}
		this.buildingResults = new FeatureDataset();
		this.buildingResults.setFeatureSource(result);

		this.buildingResults.setFeatureGeometryType(buildingDataset.getFeatureGeometryType());

		buildingResults.setFriendlyName((resultName != null) ? resultName : Messages.getString("BuildingRetrofitTask.buildingDmg"));
	
		logger.debug("building type id: " + buildingDataset.getTypeId());
		// The result type follows the input type. The MAE inventory gives MAE damage, and both
		// ver4 types give the ver4 damage type. Any other input type leaves the result type unset.
		if(buildingDataset.getTypeId().equalsIgnoreCase("ncsa.maeviz.schemas.MAEBuildingInventory.v1.0"))
			buildingResults.setTypeId("ncsa.maeviz.schemas.maeBuildingDamage.v1.0");
		//This else handles the case where the type is ncsa.maeviz.schemas.buildingInventoryVer4.v1.0
		//or when it is ncsa.maeviz.schemas.buildingDamageVer4.v1.0
		else if((buildingDataset.getTypeId().equalsIgnoreCase("ncsa.maeviz.schemas.buildingInventoryVer4.v1.0")) ||
				(buildingDataset.getTypeId().equalsIgnoreCase("ncsa.maeviz.schemas.buildingDamageVer4.v1.0")))
			buildingResults.setTypeId("ncsa.maeviz.schemas.buildingDamageVer4.v1.0");
		else
			logger.debug("Unknown datatype: " + buildingDataset.getTypeId());
		buildingResults.setStyle(StyleProvider.createStyle(buildingResults));
		
		
		if(conversionWarnings.size() > 0)
			printWarnings();

		logger.debug("finished Building Retrofit Task");
	
		costEstimates.clear();
		costEstimates = null;
		

	}
	
	private void initLiquefactionData()
	{
		liquefactionData = new HashMap<String, double[]>();
		FeatureCollection liqFeatures = null;
		try {
			liqFeatures = liquefactionDataset.getFeatureSource().getFeatures();
		} catch (IOException e) {
			logger.error("Error getting the feature collection for the liquefaction dataset provided.");
			useLiquefaction = false;
			return;
		}
		FeatureIterator fi = liqFeatures.features();
		try {
		
		while(fi.hasNext())
		{
			Feature f = fi.next();
			int idIndex = f.getFeatureType().find("FeatureId");
			String fId = (String) f.getAttribute(idIndex);
			int p1Index = f.getFeatureType().find("P_GF_PL1");
			int p2Index = f.getFeatureType().find("P_GF_PL2");
			int p3Index = f.getFeatureType().find("P_GF_PL3");
			
			// Each entry holds the three ground-failure probabilities, combined index by index
			// with the fragility exceedances. The attributes must be Double values, and a repeated
			// FeatureId keeps the last row.
			double[] damageState = new double[3];
			damageState[0] = (Double)f.getAttribute(p1Index);
			damageState[1] = (Double)f.getAttribute(p2Index);
			damageState[2] = (Double)f.getAttribute(p3Index);
			liquefactionData.put(fId, damageState);
		}
		} finally {
			liqFeatures.close(fi);
		}
	}
	
	public double[] getGroundFailureDamage(String buildingID)
	{
		double[] groundFailureDamage = new double[3];
		return groundFailureDamage;
	}
	
	private void updateDamageMethod()
	{
		// The spectrum methods are enabled only when both the method's short-period raster (0.2 s
		// for NEHRP, 0.3 s for HAZUS) and a 1.0 s raster are present.
		// Otherwise the default method is used without any message.
		if(!damageMethod.equals(damageMethods[0]))
		{
			if(isLongAndShortHazardAvailable())
			{
				if(damageMethod.equals(damageMethods[1]))
				{
					useNEHRPHazSpectrum = true;
				}
				else
					useHAZUSHazSpectrum = true;
			}
		}
	}
	
	private boolean isLongAndShortHazardAvailable()
	{
		RasterDataset short1 = null;
		RasterDataset long1 = null;
		for(Dataset raster : hazardDatasets)
		{
			RasterDataset r = (RasterDataset)raster;
			double period = Double.parseDouble(r.getAttrib("period"));
			// The parsed period is compared exactly against the method's short period (0.2 for
			// NEHRP, 0.3 for HAZUS) and 1.0. Every hazard dataset must
			// be a RasterDataset with a numeric "period" attribute.
			if(period == (damageMethod.equals(damageMethods[1]) ? 0.2 : 0.3))
				short1 = r;
			else if(period == 1.0)
				long1 = r;
		}
		
		if(short1 == null || long1 == null)
			return false;
		else
			return true;
	}
	
	private double getAdjustedHazardValue(double x, double y, double period)
	{
		double hazardValue = 0.0;
		if(useNEHRPHazSpectrum)
		{
			hazardValue = getNEHRPAdjustedHazardValue(x, y, period);
		}
		else if(useHAZUSHazSpectrum)
		{
			hazardValue =  getHAZUSAdjustedHazardValue(x, y, period);
		}
		else
		{
			logger.error("This method should not have fallen through because it can only be reached if one of the above is true.");	
		}
		
		return hazardValue;
	}
	
	private double getNEHRPAdjustedHazardValue(double x, double y, double period)
	{
		double hazardValue = 0.0;
		RasterDataset short1 = null;
		RasterDataset long1 = null;
		for(Dataset raster : hazardDatasets)
		{
			RasterDataset r = (RasterDataset)raster;
			double period1 = Double.parseDouble(r.getAttrib("period"));
			if(period1 == 0.2)
				short1 = r;
			else if(period1 == 1.0)
				long1 = r;
		}
		
		double shortFinal = findRasterPoint(x, y, short1);
		double longFinal = findRasterPoint(x, y, long1) / period;
		
		// The spectral value is the smaller of the short-period value and the 1.0 s value divided
		// by the building period. Example: short 0.8 and long 0.4 with period 0.25 give min(0.8,
		// 1.6) = 0.8. With period 1.0 they give min(0.8, 0.4) = 0.4.
		hazardValue = Math.min(shortFinal, longFinal);
		
		return hazardValue;
	}
	
	private double getHAZUSAdjustedHazardValue(double x, double y, double period)
	{
		double hazardValue = 0.0;
		RasterDataset short1 = null;
		RasterDataset long1 = null;
		for(Dataset raster : hazardDatasets)
		{
			RasterDataset r = (RasterDataset)raster;
			double period1 = Double.parseDouble(r.getAttrib("period"));
			// Unlike the NEHRP method, this one takes its short-period raster at 0.3 s.
			if(period1 == 0.3)
				short1 = r;
			else if(period1 == 1.0)
				long1 = r;
		}
		
		double shortFinal = findRasterPoint(x, y, short1);
		double longFinal = findRasterPoint(x, y, long1) / period;
		
		hazardValue = Math.min(shortFinal, longFinal);
		
		return hazardValue;

	}
	
	private double findRasterPoint(double x, double y, RasterDataset hazard)
	{
		try {
			return RasterUtils.findRasterPoint(new GeometryFactory().createPoint(new Coordinate(x, y)), hazard);
		} catch (PointOutsideCoverageException e) {
			return 0.0;
		}
	}
	
	
	private Map<String, Feature> buildFeatureLookupMap(FeatureDataset buildingCostDataset)
	{
		// Without a cost dataset, every building costs 0.
		if(buildingCostDataset == null)
			 return new HashMap<String, Feature>();
		Map<String, Feature> costMap = new HashMap<String, Feature>();
		try {
			FeatureCollection costs = buildingCostDataset.getFeatureSource().getFeatures();
			FeatureIterator fi = costs.features();
			try {
			int indexOfAtt = -1;
			while(fi.hasNext())
			{
				Feature f = fi.next();
				// The FeatureId index is read from the first feature and reused, so all cost
				// features must share one schema. A repeated FeatureId keeps the last feature.
				if(indexOfAtt == -1)
					indexOfAtt = f.getFeatureType().find("FeatureId");
				String key = (String)f.getAttribute(indexOfAtt);
				costMap.put(key, f);
			}
			} finally {
				costs.close(fi);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return costMap;
	}
	
	/**This method finds the cost that would be needed to upgrade a given 
	 * building to a different code.
	 * @param f the Feature for the building.  This should be from the Building Cost Dataset.
	 * @param preRetrofitCode The code (pre, low, moderate, high) that the building is before retrofit.
	 * @param postRetrofitCode The code (pre, low, moderate, high) that the building is after retrofit.
	 * @return Cost to retrofit the building.
	 */
	private double findCostToRetrofit(Feature f, String preRetrofitCode, String postRetrofitCode)
	{
		double cost = 0.0;
		//Building cost feature may be null
		if(f == null)
			return cost;
	
		
		// Codes rank Pre, Low, Moderate, High, compared ignoring case. Equal codes, a downgrade or
		// an unrecognized pre-retrofit code all cost 0.
		if(preRetrofitCode.equalsIgnoreCase(postRetrofitCode))
		{
				cost = 0.0;
		}
		else if(preRetrofitCode.equalsIgnoreCase("Pre-Code"))
		{
			cost = findCostToRetrofitFromPreCode(f, postRetrofitCode);
		}
		else if(preRetrofitCode.equalsIgnoreCase("Low-Code"))
		{
			cost = findCostToRetrofitFromLowCode(f, postRetrofitCode);
		}
		else if(preRetrofitCode.equalsIgnoreCase("Moderate-Code"))
		{
			cost = findCostToRetrofitFromModCode(f, postRetrofitCode);
		}
		
		return cost;
	}

	/**
	 * The toLow, toModerate and toHigh columns are read as costs from pre-code to each level. Each
	 * value must parse as a number from its text form.
	 */
	private double findCostToRetrofitFromPreCode(Feature f, String postRetrofitCode)
	{
		double cost = 0.0;
		if(postRetrofitCode.equalsIgnoreCase("Low-Code"))
		{
			int index = f.getFeatureType().find("toLow");
			cost = Double.parseDouble(f.getAttribute(index).toString());
		}
		else if(postRetrofitCode.equalsIgnoreCase("Moderate-Code"))
		{
			int index = f.getFeatureType().find("toModerate");
			cost = Double.parseDouble(f.getAttribute(index).toString());

		}
		else if(postRetrofitCode.equalsIgnoreCase("High-Code"))
		{
			int index = f.getFeatureType().find("toHigh");
			cost = Double.parseDouble(f.getAttribute(index).toString());
		}
		
		return cost;
	}

	/**
	 * From low-code, the cost is the difference between the target column and toLow. Example:
	 * toLow 100, toModerate 250 and toHigh 400 give 150 to moderate and 300 to high.
	 */
	private double findCostToRetrofitFromLowCode(Feature f, String postRetrofitCode)
	{
		double cost = 0.0;
		int lowIndex = f.getFeatureType().find("toLow");
		if(postRetrofitCode.equalsIgnoreCase("Moderate-Code"))
		{
			int index = f.getFeatureType().find("toModerate");
			cost = Double.parseDouble(f.getAttribute(index).toString()) - Double.parseDouble(f.getAttribute(lowIndex).toString());
		}
		else if(postRetrofitCode.equalsIgnoreCase("High-Code"))
		{
			int index = f.getFeatureType().find("toHigh");
			cost = Double.parseDouble(f.getAttribute(index).toString()) - Double.parseDouble(f.getAttribute(lowIndex).toString());
		}
		return cost;
	}

	/**
	 * Moderate to high is toHigh minus toModerate, which is 150 with the numbers above. Any other
	 * target costs 0.
	 */
	private double findCostToRetrofitFromModCode(Feature f, String postRetrofitCode)
	{
		double cost = 0.0;
		int index = f.getFeatureType().find("toModerate");
		if(postRetrofitCode.equalsIgnoreCase("High-Code"))
		{
			int index2 = f.getFeatureType().find("toHigh");
			cost = Double.parseDouble(f.getAttribute(index2).toString()) - Double.parseDouble(f.getAttribute(index).toString());
		}
		return cost;
	}

	private void printWarnings()
	{
		logger.debug("The following hazard types were needed, but we did not find them.");
		for(String type : conversionWarnings)
			logger.debug("hazard type not found: " + type);
		logger.debug("Here are the hazard types we have: ");
		for(Dataset data : hazardDatasets)
		{
			RasterDataset haz = (RasterDataset)data;
			logger.debug(haz.getAttrib("hazard"));
		}
	}
	
	private Feature getResultFeature(Feature original, DefaultFeatureType resultFeatureType, double[] damage, double[] damageStates, double meanDamage, double deviation, 
			String preRetroCode, String postRetroCode, double retroCost, String hazardType, double hazardValue)
	{
		// Original attributes are filtered with the same predicate used to build the schema. The
		// values after them follow the column order of createNewAttributeTypes. Changing either
		// list without the other puts values in the wrong columns.
		Object[] originalAttributes = original.getAttributes(null);
		
		List<Object> newAttributes = new LinkedList<Object>();
		
		for(int i = 0; i < originalAttributes.length; i++)
		{
			Object o = originalAttributes[i];
			if(!attributeColumnExists(original.getFeatureType().getAttributeType(i).getName()))
				newAttributes.add(o);
		}
		
		// The three exceedance values fill ImmOcc, LifeSfty and CollPrev. The four state
		// probabilities fill Insignific, Moderate, Heavy and Complete.
		for(double d : damage)
			newAttributes.add(Double.valueOf(d));
		
		for(double d : damageStates)
			newAttributes.add(Double.valueOf(d));		
		
		newAttributes.add(Double.valueOf(meanDamage));
		newAttributes.add(Double.valueOf(deviation));
		newAttributes.add(preRetroCode);
		newAttributes.add(postRetroCode);
		newAttributes.add(Double.valueOf(retroCost));
		newAttributes.add(hazardType);
		newAttributes.add(Double.valueOf(hazardValue));
		
		//For v1.0 of building inventory schema we have an addtional field FeatureId 
		//which needs to be copied to building damage dataset
		//Check if its going to be building inventory ver4
		if(buildingDataset.getTypeId().equals("ncsa.maeviz.schemas.buildingInventoryVer4.v1.0"))
		{   
			//get the feature ID from the original and add it to building damage results 
			newAttributes.add(original.getID());
		} 
		else if(buildingDataset.getTypeId().equals("ncsa.maeviz.schemas.buildingDamageVer4.v1.0"))
		{
			//do nothing because we already have Feature ID field from the previous task
			//which is copied when we removed the fragmility curves (Non-retrofit and retrofit)
		}
		else
		{
			newAttributes.add("NO Feature ID");
			logger.error("Type of the input isn't correct!!");
		}

		
		Feature result = null;
		try {
			result = resultFeatureType.create(newAttributes.toArray());
		} catch (IllegalAttributeException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		return result;
	}

	public double getMeanDamage(double[] damageStates, int arrayStart)
	{
		double meanDamage =0;
		// Table cells are cast to String, so the damage-ratio table must hold its numbers as text.
		// Column 1 holds means and column 2 holds standard deviations.
		double immediateOccupancy = Double.parseDouble((String)damageRatios.getTableModel().getValueAt(0, 1));
		double lifeSafety = Double.parseDouble((String)damageRatios.getTableModel().getValueAt(1, 1));
		double collapsePrevention = Double.parseDouble((String)damageRatios.getTableModel().getValueAt(2, 1));
		double complete = Double.parseDouble((String)damageRatios.getTableModel().getValueAt(3, 1));

		// Weights the four damage-state probabilities by the mean ratios in rows 0 to 3, in
		// damage-state order. Example: states 0.4, 0.3, 0.2, 0.1 with ratios 0, 0.1, 0.5, 1.0 give
		// 0.03 + 0.1 + 0.1 = 0.23.
		meanDamage = (immediateOccupancy * damageStates[arrayStart]) + 
			(lifeSafety * damageStates[arrayStart + 1]) + 
			(collapsePrevention * damageStates[arrayStart + 2]) + 
			(complete * damageStates[arrayStart + 3]) ;	

		return meanDamage;
	}

	public double getDeviationOfMeanDamage(double[] damageStates, int arrayStart, double meanDamage)
	{
		double deviation = 0.0;
		
		double[] meanDamages = null;
		double[] stdDamages = null;
		
		meanDamages = getMeanDamageRatios(damageRatios.getTableModel());
		stdDamages = getSTDDamageRatios(damageRatios.getTableModel());
					
		double secondMoment = 0.0;
				
			for(int i = 0; i < damageStates.length; i++)
			{
				secondMoment+= ((damageStates[i])*((Math.pow(stdDamages[i], 2)+Math.pow(meanDamages[i], 2))));
			}									
		
		// This is the variance of a mixture: the sum over states of p*(sd^2 + mean^2), minus the
		// overall mean squared. Example: two states at 0.5 each, with ratios 0 (sd 0) and 0.2 (sd
		// 0.1), give 0.5*(0.01+0.04) = 0.025. The mean is 0.1, so the result is sqrt(0.025-0.01),
		// about 0.122.
		deviation = Math.sqrt(secondMoment - Math.pow(meanDamage, 2));
		
		return deviation;
	}
	
	private double[] getMeanDamageRatios(DefaultTableModel model)
	{
		double[] meanRatios = new double[4];
		meanRatios[0] = Double.parseDouble((String)model.getValueAt(0,1));
		meanRatios[1] = Double.parseDouble((String)model.getValueAt(1,1));
		meanRatios[2] = Double.parseDouble((String)model.getValueAt(2,1));
		meanRatios[3] = Double.parseDouble((String)model.getValueAt(3,1));
	
		return meanRatios;
	}
	
	private double[] getSTDDamageRatios(DefaultTableModel model)
	{
		double[] stdRatios = new double[4];
		stdRatios[0] = Double.parseDouble((String)model.getValueAt(0,2));
		stdRatios[1] = Double.parseDouble((String)model.getValueAt(1,2));
		stdRatios[2] = Double.parseDouble((String)model.getValueAt(2,2));
		stdRatios[3] = Double.parseDouble((String)model.getValueAt(3,2));

		return stdRatios;
	}
	
	public double[] adjustDamageForLiquefaction(double[] baseDamageResults, double[] groundFailureDamage)
	{
		
		double adjustedDamageResults[] = new double[baseDamageResults.length];
		
		for(int i = 0; i < baseDamageResults.length; i++)
		{
			// Combines the shaking and ground-failure probabilities as the union of two
			// independent events, a + b - a*b. Example: 0.5 and 0.2 give 0.6. groundFailureDamage
			// must be at least as long as baseDamageResults.
			adjustedDamageResults[i] = baseDamageResults[i] + groundFailureDamage[i] - baseDamageResults[i] * groundFailureDamage[i];  
		}

		return adjustedDamageResults;
	}

	/**
	 * This method can be used to find the period the for the given building
	 * if the fragility curve operates based on period. If fc is a
	 * PeriodFragilityCurve, the number of stories is used to determine
	 * building period.
	 * @param noStories the number of stories of the building.
	 * @param fc a FragilityCurve
	 * @return the period of the building or 0.0 if this is not a PeriodFragilityCurve
	 */
	private double findBuildingPeriod(double noStories, FragilityCurve fc)
	{
		double period = 0.0;
		if(fc instanceof PeriodFragilityCurve)
		{
			PeriodFragilityCurve pfc = (PeriodFragilityCurve)fc;
			period = pfc.getPeriod(noStories);
		}
		return period;
	}
	
	/**
	 * This method will loop through all of the Hazard datasets passed in as the hazard
	 * parameter for this model, and will search through them until it finds one with
	 * the appropriate hazard type. If several match, the one closest in period
	 * is chosen.
	 * @param hazardType the desired hazard type (e.g. PGA, Sd, Sv, Sa)
	 * @param period the period of a particular structure for which the hazard raster
	 * is going to be used for the purposes of calculating that structure's damage.
	 * @return the matching hazard raster, or null if none was found
	 */
	private RasterDataset findHazard(String hazardType, double period)
	{
		List<RasterDataset> foundHaz = new LinkedList<RasterDataset>();
		for(Dataset data : hazardDatasets)
		{
			RasterDataset hazard = (RasterDataset)data;
			
			String rasterHazardType = hazard.getAttrib("hazard");
			
			//If this is the harzard type, go ahead and get the corresponding hazard data value
			if(rasterHazardType.equalsIgnoreCase(hazardType))
			{
				//Add it the list of suitable hazard maps.
				foundHaz.add(hazard);
			}
			
		}
		
		// Convertible rasters are considered only when no raster has the exact hazard type. Each
		// needed type is recorded once for printWarnings.
		if(foundHaz.size() == 0)
		{
			for(Dataset data : hazardDatasets)
			{
				RasterDataset hz = (RasterDataset)data;
				String[] convertTypes = 
					HazardUtil.findHazardConversionTypes(hz.getAttrib("hazard"), 
							Double.parseDouble(hz.getAttrib("period")));
				for(String conType : convertTypes)
				{
					if(conType.equalsIgnoreCase(hazardType))
					{
						//We only want to add it once to the conversionWarnings list.
						if(!conversionWarnings.contains(hazardType))
							conversionWarnings.add(hazardType);
						
						if(!foundHaz.contains(hz))
							foundHaz.add(hz);
					}
				}
			}
		}
		
		if(foundHaz.size() == 0)
		{
			logger.debug("Did not find appropriate hazard or a conversion");
			logger.debug("looking for: " + hazardType);
			return null;
		}
		else if(foundHaz.size() == 1)
			return foundHaz.get(0);
		else
		{
			//Find the hazard map the closest in period to the one specified
			int best = 0;
			// With several candidates, the raster whose period is closest to the requested one
			// wins, and ties keep the earlier one.
			double deltaPeriod = Math.abs(period - Double.parseDouble(foundHaz.get(best).getAttrib("period")));
			for(int i = 1; i < foundHaz.size(); i++)
			{
				double delta = Math.abs(period - Double.parseDouble(foundHaz.get(i).getAttrib("period")));
				if(delta < deltaPeriod)
				{
					best = i;
					deltaPeriod = delta;
				}
			}
			return foundHaz.get(best);
		}
	}
	
	private boolean attributeColumnExists(String columnName)
	{
		boolean exists = false;

		if(columnName.equals(BuildingRetrofitTask.COLLAPSE_PREVENTION))
			exists = true;
		else if(columnName.equals(BuildingRetrofitTask.MEAN_DAMAGE))
			exists = true;
		else if(columnName.equals(BuildingRetrofitTask.COMPLETE))
			exists = true;
		else if(columnName.equals(BuildingRetrofitTask.LIFE_SAFETY))
			exists = true;
		else if(columnName.equals(BuildingRetrofitTask.IMMEDIATE_OCCUPANCY))
			exists = true;
		else if(columnName.equals(BuildingRetrofitTask.INSIGNIFICANT))
			exists = true;
		else if(columnName.equals(BuildingRetrofitTask.MODERATE))
			exists = true;
		else if(columnName.equals(BuildingRetrofitTask.HEAVY))
			exists = true;
		else if(columnName.equals(BuildingRetrofitTask.MEAN_DAMAGE_DEV))
			exists = true;
		else if(columnName.equals(BuildingRetrofitTask.HAZARD_TYPE_COL))
			exists = true;
		else if(columnName.equals(BuildingRetrofitTask.HAZARD_VAL_COL))
			exists = true;

		return exists;
	}
	
	
	private void createNewAttributeTypes(List<AttributeType> attribTypes)
	{

		attribTypes.add(AttributeTypeFactory.newAttributeType(BuildingRetrofitTask.IMMEDIATE_OCCUPANCY, Double.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(BuildingRetrofitTask.LIFE_SAFETY, Double.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(BuildingRetrofitTask.COLLAPSE_PREVENTION, Double.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(BuildingRetrofitTask.INSIGNIFICANT, Double.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(BuildingRetrofitTask.MODERATE, Double.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(BuildingRetrofitTask.HEAVY, Double.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(BuildingRetrofitTask.COMPLETE, Double.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(BuildingRetrofitTask.MEAN_DAMAGE, Double.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(BuildingRetrofitTask.MEAN_DAMAGE_DEV, Double.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(OLD_CODE_COL, String.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(NEW_CODE_COL, String.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(RETROCOST, Double.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(HAZARD_TYPE_COL, String.class));
		attribTypes.add(AttributeTypeFactory.newAttributeType(HAZARD_VAL_COL, Double.class));
		
		//Check that it isn't going to be building damage ver4
		if(!buildingDataset.getTypeId().equals("ncsa.maeviz.schemas.buildingDamageVer4.v1.0"))
		{   
			// getResultFeature fills this column from the original feature ID, or with a
			// placeholder for types other than building inventory ver4. A damage result
			// input already carries FeatureId among its copied attributes.
			attribTypes.add(AttributeTypeFactory.newAttributeType("FeatureId", String.class));
		}
	}
	
	/******************************************************************************
	 * The following getter and setter methods are used for accepting the various
	 * inputs to this model and for retrieving the model's results.
	 *****************************************************************************/
	public void printFragilityKeyMapping()
	{		
		for(String key : fragKeyBldgIDMap.keySet())
		{
			String fkey = fragKeyBldgIDMap.get(key);
			logger.debug("Key = " + key + ", Fragility Key = " + fkey);
		}
	}
	
	/**
	 * Buildings missing from the key map fall back to the non-retrofit key. The map must be set
	 * before execute runs.
	 */
	private String getFragilityKey(String buildingID)
	{
		String fragKey = "DummyKey";
		fragKey = fragKeyBldgIDMap.get(buildingID);
		if(fragKey == null)
			fragKey = "Non-Retrofit Fragility ID Code";
		return fragKey;
	}
	
	public void setBuildingDataset(FeatureDataset buildingDataset) {
		this.buildingDataset = buildingDataset;
	}

	public void setBuildingCostDataset(FeatureDataset buildingCost){
		this.buildingCostDataset = buildingCost;
	}
	
	public void setFragilityDataset(FragilityDataset fragilityDataset) {
		this.fragilityDataset = fragilityDataset;
	}

	public void setFragilityMapping(MappingDataset fragilityMapping) {
		this.fragilityMapping = fragilityMapping;
	}

	public void setHazardDatasets(Dataset[] hazardDatasets) {
		this.hazardDatasets = hazardDatasets;
	}

	public void setLiquefactionDataset(FeatureDataset liquefactionDataset) {
		this.liquefactionDataset = liquefactionDataset;
	}

	public void setFragilityKeyBuildingIDMap(Map<String, String> fragilityKeyMap) {
		this.fragKeyBldgIDMap = fragilityKeyMap;
	}

	public void setBuildingDamageRatios(TableDataset damageRatios) {
		this.damageRatios = damageRatios;
	}

	public void setResultName(String resultName) 
	{
		this.resultName = resultName;
	}
	
	public void setDamageMethod(String damageMethod)
	{
		this.damageMethod = damageMethod;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	/**
	 * The damage features are keyed by RESULT and the cost table by "BuildingRetrofitCost". Both
	 * are null until execute has run.
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> resultsMap = new HashMap<String, Dataset>();
		resultsMap.put(RESULT, buildingResults);
		resultsMap.put("BuildingRetrofitCost", buildingRetrofitCost);
		return resultsMap;
	}
}
