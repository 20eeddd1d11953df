/*
 * Estimates business-interruption output loss for each building and publishes the buildings, each
 * with one extra OutputLoss value, as a new feature dataset. The caller sets the building feature
 * dataset, the four lookup tables and the result name, and then calls execute. execute reads each
 * building's square footage, occupancy type and four damage-state fractions, and sums
 * getOutputLoss over the four states. getOutputLoss combines values looked up by occupancy from
 * the recovery-time, recovery-multiplier, recapture and output-per-square-foot tables. getResults
 * returns the dataset that the last execute built.
 */
package ncsa.maeviz.socialscience.tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;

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

public class BusinessInterruptionTask implements Task {
	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Name of the attribute that execute appends to every output feature; it holds the summed
	 * loss.
	 */
	private static final String OUTPUTLOSS ="OutputLoss";
	
	/**
	 * Damage-state names, also used as the column keys that getLossOfFunction reads in the
	 * recovery-time and multiplier tables.
	 */
	public final static String INSIGNIFICANT = "Insignificant";
	public final static String MODERATE = "Moderate";
	public final static String HEAVY = "Heavy";
	public final static String COMPLETE= "Complete";

	public static final String KEY_BUILDING="buildings";

	public static final String KEY_PROPRIETARY_INCOME_TABLE="proprietaryincometable";
	public static final String KEY_RECAPTUREFACTOR_TABLE="recapturefactortable";
	public static final String KEY_BUILDINGRECOVERYTIME="buildingrecoverytime";
	public static final String KEY_BUILDINGRECOVERYTIMEMULTIPLIER="buildingrecoverytimemultiplier";
	
	public static final String KEY_RESULT_NAME="resultName";

	/**
	 * Column labels read from the lookup table rows; occupancy matching ignores case.
	 */
	private static final String OCCUPANCY_LBL = "Occupancy";
	private static final String OCCUPANCY_RECAPTURE_LBL = "Output Recapture";
	private static final String OUTPUT_SQFT_DAY_LBL = "Output_SqFt_Day";

	private String resultName;
	private FeatureDataset buildingDataset;
	private TableDataset recoveryTimeDataset;
	private TableDataset recoveryTimeMultDataset;
	private TableDataset recaptureFactorDataset;
	private TableDataset proprietorsIncomeDataset;	
	/**
	 * Built by execute and returned by getResults; it stays null until execute finishes.
	 */
	private FeatureDataset businessLossDataset;
	
	public BusinessInterruptionTask() {
		super();
	}


	/**
	 * Streams every building feature into an in-memory collection with the output schema, then
	 * wraps that collection as businessLossDataset. buildingDataset and all four table datasets
	 * must already be set.
	 */
	public void execute(IProgressMonitor monitor) throws TaskException {


		FeatureCollection bldg_fc = null;
		try {
			bldg_fc = buildingDataset.getFeatureSource().getFeatures();
		} catch (IOException ioe) {
			throw new TaskException("Could not read building features", ioe);
		}
		// The output schema copies every building attribute in order and puts OutputLoss last, so
		// the value list built for each feature below lines up with targetType.
		FeatureType ftype = bldg_fc.getSchema();
		List attsList = new LinkedList();
		AttributeType[] bldgAtts= ftype.getAttributeTypes();
		for(AttributeType atti : bldgAtts){
			attsList.add(atti);
		}

		attsList.add(AttributeTypeFactory.newAttributeType(OUTPUTLOSS, Double.class));		
		String id="businessInterruptionLoss";				
		DefaultFeatureType targetType=null;
		try {
			targetType = (DefaultFeatureType) FeatureTypeBuilder
					.newFeatureType((AttributeType[]) attsList
							.toArray(new AttributeType[attsList.size()]), id);
		} catch (FactoryConfigurationError fce) {
			logger.error("Factory Configuration Error", fce);
			throw new TaskException("Could not build output feature type", fce);
		} catch (SchemaException se) {
			logger.error("Schema Exception thrown",se);
			throw new TaskException("Could not build output feature type", se);
		}

		FeatureCollection businessLossCollection = FeatureCollections.newCollection();

		// One unit of work for each building feature, matching the monitor.worked(1) at the end of
		// each loop pass.
		monitor.beginTask("Compute Interrupted Sales Loss", bldg_fc.size());
		FeatureIterator fi = bldg_fc.features();
		try {
			while (fi.hasNext()) {
				Feature bldg_feat = fi.next();
				
				//get total square footage
				int sqNdx = bldg_feat.getFeatureType().find( "Sq_Foot" );
				double sqFeet = 0.0;
				// If there is no Sq_Foot attribute, sqFeet stays 0, so every state's loss becomes
				// 0.
				if (sqNdx != -1) {
					sqFeet = Double.parseDouble( bldg_feat.getAttribute( sqNdx ).toString() ); 
				}
				
				int occNdx = bldg_feat.getFeatureType().find( "Occ_Type" );
				String occType = null;
				if (occNdx != -1) {
					occType = (String) bldg_feat.getAttribute( occNdx ); 
				}
								
				//this is the total over all damage states
				double allStatesOutput = 0.0;
				// If there is no occupancy type, the building is still written out, with an
				// OutputLoss of 0.0.
				if (occType != null) {
					
					/*
					 * Insignificant
					 */
					int insNdx = bldg_feat.getFeatureType().find( "Insignific" );
					double insigDmgPct = 0.0;
					if (insNdx != -1) {
						// If a damage attribute is missing, its fraction stays 0, which removes
						// that state from the sum.
						insigDmgPct = (Double) bldg_feat.getAttribute(insNdx);
					}
					double insignificantOutputLoss = getOutputLoss(insigDmgPct,INSIGNIFICANT,occType, sqFeet);
					
					/*
					 * Moderate
					 */
					int modNdx = bldg_feat.getFeatureType().find( "Moderate" );
					double modDmgPct = 0.0;
					if (modNdx != -1) 
						modDmgPct = (Double) bldg_feat.getAttribute( modNdx );

					double moderateOutputLoss = getOutputLoss(modDmgPct,MODERATE,occType, sqFeet);				

					/*
					 * Heavy
					 */
					int hvyNdx = bldg_feat.getFeatureType().find( "Heavy" );
					double hvyDmgPct = 0.0;
					if (hvyNdx != -1)
						hvyDmgPct = (Double) bldg_feat.getAttribute( hvyNdx );
					
					double heavyOutputLoss = getOutputLoss(hvyDmgPct, HEAVY, occType, sqFeet);				
					
					/*
					 * Complete
					 */
					int compNdx = bldg_feat.getFeatureType().find( "Complete" );
					double compDmgPct = 0.0;
					if (compNdx != -1)
						compDmgPct = (Double) bldg_feat.getAttribute(compNdx);

					double completeOutputLoss = getOutputLoss(compDmgPct, COMPLETE, occType, sqFeet);
					
					allStatesOutput = insignificantOutputLoss + moderateOutputLoss + heavyOutputLoss + completeOutputLoss;
				}
				
				//Add to Business Loss Collection
				Object[] objects = bldg_feat.getAttributes(null);
				List objList = new LinkedList();
				for(Object obj:objects){
					objList.add(obj);
				}
				objList.add(allStatesOutput);
				businessLossCollection.add(targetType.create(objList.toArray()));

				monitor.worked(1);
			}}catch(IllegalAttributeException e) {
				logger.error("Illegal attribute excecption",e);
			} finally {
				fi.close();
			}

			// Wrapping the collection in a CollectionDataStore gives a FeatureSource under the
			// type name id, which is what FeatureDataset takes.
			CollectionDataStore cds = new CollectionDataStore(businessLossCollection);
			FeatureSource fs = null;
			try {
				fs = cds.getFeatureSource(id);
			} catch (IOException e) {					
			}					

			businessLossDataset = new FeatureDataset();
			businessLossDataset.setFeatureSource(fs);					
			// The output reuses the building geometry type. The style is made last, after the
			// source and type id are set on the dataset.
			businessLossDataset.setFeatureGeometryType(buildingDataset.getFeatureGeometryType());					
			businessLossDataset.setFriendlyName(this.resultName);
			businessLossDataset.setTypeId("ncsa.maeviz.socialscience.schemas.businessInterruptionLoss.v1.0");
			businessLossDataset.setStyle(StyleProvider.createStyle(businessLossDataset));

	}

	/**
	 * Loss for one damage state = fraction × output per sq ft per day × (1 − recapture) × loss of
	 * function × sq ft. For example, 0.2 × 2.0 × (1 − 0.5) × 5 × 1000 = 1000. Any lookup that
	 * finds no occupancy row gives 0, except recapture, where 0 means no reduction.
	 */
	public double getOutputLoss(double dmgPct, String dmgState, String occType,
			double sqFeet) {

		double lossOfFunction = getLossOfFunction(dmgState, occType);

		double recaptureFactor = getRecaptureFactor(occType);
		
		
		//OutputLoss = %Dmg * Output Per Sqft Per Day * (1-OutputRecapture) * Loss of Function * Sqft
		
		double outputSqFtPerDay = getOutputPerSquareFootPerDay(occType);
		double outputLossResult = (dmgPct * outputSqFtPerDay * (1.0-recaptureFactor) *
				lossOfFunction * sqFeet);
		
		return outputLossResult;
	}

	/**
	 * This method returns the loss of function.
	 * This is based off the occupancy type and the DmgState
	 */
	private double getLossOfFunction(String dmgState, String occType) {
		ITableDataModel recoveryModel = recoveryTimeDataset
				.getTableDataModel();
		double recoveryTime = 0;

		int rowCount = recoveryModel.getRowCount();

		for (int i = 0; i < rowCount; i++) {
			Map row = recoveryModel.getRow(i);

			if (((String) row.get(OCCUPANCY_LBL))
					.equalsIgnoreCase(occType)) {
				recoveryTime = Double.parseDouble(row.get(dmgState).toString());
				break;
			}
		}

		ITableDataModel recoveryMultModel = recoveryTimeMultDataset
				.getTableDataModel();
		double multiplier = 0;

		rowCount = recoveryMultModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			Map row = recoveryMultModel.getRow(i);

			if (((String) row.get(OCCUPANCY_LBL))
					.equalsIgnoreCase(occType)) {
				multiplier = Double.parseDouble(row.get(dmgState).toString());
				break;
			}
		}

		double lossOfFunction = recoveryTime * multiplier;

		return lossOfFunction;
	}

	/**
	 * Unlike the other lookups, this loop does not break, so when several rows match, the last
	 * one's Output Recapture value is used. With no match it returns 0, and the output is not
	 * reduced.
	 */
	private double getRecaptureFactor(String occuType) {
		double recaptureFactor = 0;

		ITableDataModel tableModel = recaptureFactorDataset.getTableDataModel();
		int rowCount = tableModel.getRowCount();

		for (int i = 0; i < rowCount; i++) {
			Map row = tableModel.getRow(i);

			// check occupancy
			if (((String) row.get(OCCUPANCY_LBL)).equalsIgnoreCase(occuType)) {
				recaptureFactor = Double.parseDouble(row.get(
						OCCUPANCY_RECAPTURE_LBL).toString());
			}
		}

		return recaptureFactor;
	}

	/**
	 * Reads Output_SqFt_Day from the first proprietors-income row whose Occupancy matches; returns
	 * 0 when no row matches.
	 */
	private double getOutputPerSquareFootPerDay(String occuType) {
		double outputSqFtDay = 0;

		ITableDataModel tableModel = proprietorsIncomeDataset.getTableDataModel();
		int rowCount = tableModel.getRowCount();

		for (int i = 0; i < rowCount; i++) {
			Map row = tableModel.getRow(i);

			// check occupancy
			if (((String) row.get(OCCUPANCY_LBL)).equalsIgnoreCase(occuType)) {
				outputSqFtDay = Double.parseDouble(row.get(
						OUTPUT_SQFT_DAY_LBL).toString());
				break;
			}
		}

		return outputSqFtDay;
	}	

	public void setResultName(String _resultName) {
		resultName = _resultName;
	}

	public String getResultName() {
		return resultName;
	}


	public void setBuildingDataset(FeatureDataset buildingDataset) {
		this.buildingDataset = buildingDataset;
	}

	public FeatureDataset getBuildingDataset() {
		return buildingDataset;
	}

	public void setRecoveryTimeDataset(TableDataset recoveryTimeDataset) {
		this.recoveryTimeDataset = recoveryTimeDataset;
	}

	public TableDataset getRecoveryTimeDataset() {
		return recoveryTimeDataset;
	}

	public void setRecoveryTimeMultDataset(TableDataset recoveryTimeMultDataset) {
		this.recoveryTimeMultDataset = recoveryTimeMultDataset;
	}

	public TableDataset getRecoveryTimeMultDataset() {
		return recoveryTimeMultDataset;
	}

	public void setRecaptureFactorDataset(TableDataset recaptureFactorDataset) {
		this.recaptureFactorDataset = recaptureFactorDataset;
	}

	public TableDataset getRecaptureFactorDataset() {
		return recaptureFactorDataset;
	}

	public void setProprietorsIncomeDataset(TableDataset proprietorsIncomeDataset) {
		this.proprietorsIncomeDataset = proprietorsIncomeDataset;
	}

	public TableDataset getProprietorsIncomeDataset() {
		return proprietorsIncomeDataset;
	}	

	/**
	 * The only entry is under the key "BusinessLoss"; its value is null if execute has not run.
	 */
	public Map<String, Dataset> getResults() {				
		Map<String, Dataset> results = new HashMap<String, Dataset>();				
		results.put("BusinessLoss", businessLossDataset);
		return results;
	}

}
