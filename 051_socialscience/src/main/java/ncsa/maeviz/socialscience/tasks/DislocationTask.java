/*
 * Reads every census block into in-memory maps, then walks each building and finds the first block
 * whose geometry contains it. From that block's households-per-unit ratio and the building's
 * damage-state probabilities and occupancy type, it derives an expected number of dislocated
 * households. Each building is copied into a new feature type that has the extra Dislocat column.
 * The copies are wrapped in a FeatureDataset that getResults returns under "PopDislocation". The
 * building and census setters must be called before execute, and the census maps are rebuilt on
 * every run.
 */
package ncsa.maeviz.socialscience.tasks;

import com.vividsolutions.jts.geom.Geometry;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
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

public class DislocationTask implements Task {

	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String KEY_BUILDING = "buildings";
	public static final String KEY_CENSUSBLOCKDATA = "censusblockdata";
	public static final String KEY_RESULT_NAME = "resultName";
	/**
	 * Name of the appended result column; computeDislocation builds the schema with the same
	 * literal "Dislocat", so the two must change together.
	 */
	public static final String DISLOCATION_COL = "Dislocat";
	
	/**
	 * Source of block polygons and of the household and housing-unit counts; set through
	 * setCensusBlockDataset before execute.
	 */
	private FeatureDataset censusBlockDataset;
	private FeatureDataset buildingDataset;
	/**
	 * Output dataset, created by computeDislocation and stays null until execute has run.
	 */
	private FeatureDataset dislocationBuildingDataset;
	@SuppressWarnings("unused")
	private String resultName;
	
	/**
	 * Both maps are keyed by census feature ID and filled together by buildMap, so an ID whose
	 * geometry matches in censusGeom resolves to its full feature in censusFeatures.
	 */
	private Map<String, Geometry> censusGeom;
	private Map<String, Feature> censusFeatures;
	
	/**
	 * Runs the whole computation synchronously on the caller's thread and reports progress per
	 * building through the monitor.
	 */
	@SuppressWarnings("unchecked")
	public void execute(IProgressMonitor monitor) throws TaskException {
		computeDislocation(monitor);
	}

	/**
	 * Builds the census lookup, creates the output schema, converts each building into an output
	 * feature carrying its dislocation estimate, and then publishes the collection as
	 * dislocationBuildingDataset.
	 */
	private void computeDislocation(IProgressMonitor monitor) {
	
		// Must come first because findBlockGroup only reads the maps this fills.
		buildMap();
		
		FeatureCollection buildings = null;
		try {
			// A building set that cannot be read aborts the task with an IllegalStateException
			// after logging.
			buildings = buildingDataset.getFeatureSource().getFeatures();
		} catch (IOException e) {
			logger.error(Messages.getString("DislocationTask.ErrorMessage1"), e);
			throw new IllegalStateException(Messages.getString("DislocationTask.ErrorMessage1"), e);
		}
		
		FeatureIterator it = buildings.features();
		
		// The total work equals the building count, and each loop pass reports one unit at the
		// end.
		monitor.beginTask(Messages.getString("DislocationTask.MonitorTaskLabel"), buildings.size());
		
		//create the new feature collection
		FeatureType buildingSchema = buildings.getSchema();
		// The new schema keeps every original attribute in its original order and appends Dislocat
		// last, so the attribute arrays built per building line up by position.
		List<Object> typeList = new LinkedList<Object>();
		//copy main attributes from the original feature
		for(AttributeType t:buildingSchema.getAttributeTypes())
			typeList.add(t);
		//add the new attribute for displacement
		typeList.add(AttributeTypeFactory.newAttributeType("Dislocat", Double.class));
		
		String typeName = "buildingPopulationDislocation";
		
		DefaultFeatureType newType = null;
		try {
			// The type name given here is also the key used later to fetch the feature source back
			// from the CollectionDataStore.
			newType = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(typeList.toArray(new AttributeType[typeList.size()]), typeName);
		} catch (FactoryConfigurationError e1) {
			logger.error(Messages.getString("DislocationTask.ErrorMessage2"), e1);
			throw e1;
		} catch (SchemaException e1) {
			logger.error(Messages.getString("DislocationTask.ErrorMessage3"), e1);
			throw new IllegalStateException(Messages.getString("DislocationTask.ErrorMessage3"), e1);
		}
		
		FeatureCollection newCollection = FeatureCollections.newCollection();
		
		try
		{
			while(it.hasNext())
			{				
				
				//compute how many households are being dislocated in each building
				
				Feature building = it.next();
				Feature crossFeature = 
							findBlockGroup(building);
				
				// Buildings inside no census block keep 0.0 dislocated households.
				double numHHDislocated = 0.0;
				if(crossFeature != null)
				{
					// For example, a block with TOT_HH 300 and TOT_HU 250 gives 1.2 households per
					// dwelling unit.
					double households = this.computeAvgNumHouseholdsPerDwellingUnit(crossFeature);
					//compute the number of household per unit according to the building type
					numHHDislocated = computeNumberOfDislocatedHouseholds(building, households);
				}
					
				//create the new feature and add it to the newCollection
								
				Object[] oldAttrs = building.getAttributes(null);
				
				List<Object> attrList = new LinkedList<Object>();
				
				//add the old atributes
				for(Object o:oldAttrs)
					attrList.add(o);
				
				//add the new attribute
				attrList.add(numHHDislocated);

				// Values must follow newType's order: the old attributes first, then the
				// dislocation count.
				Feature newFeature = newType.create(attrList.toArray());
				
				newCollection.add(newFeature);

				monitor.worked(1);
			}
		}
		catch(IllegalAttributeException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(buildings != null) {
				// Closing in finally releases the iterator even when attribute creation throws.
				buildings.close( it );
			}
		}
		
		// create a datastore from the memory feature collection
		CollectionDataStore store = new CollectionDataStore(newCollection);
		
		// create the feature source from the data store
		FeatureSource source = null;
		try {
			// Looks up the in-memory collection by the same type name used to build newType.
			source = store.getFeatureSource(typeName);
		} catch (IOException e) {
			logger.error(Messages.getString("DislocationTask.ErrorMessage4") + typeName, e);
		}
		
		// create the feature dataset from the feature source
		dislocationBuildingDataset = new FeatureDataset();
		dislocationBuildingDataset.setFeatureSource(source);
		// The output reuses the input buildings' geometry type, because each feature keeps its
		// original geometry.
		dislocationBuildingDataset.setFeatureGeometryType(buildingDataset.getFeatureGeometryType());
		dislocationBuildingDataset.setFriendlyName(resultName);
		dislocationBuildingDataset.setTypeId("ncsa.maeviz.socialscience.schemas.buildingPopulationDislocation.v1.0");
		// The style is derived from the dataset itself, so it is created only after the source and
		// type ID are set.
		dislocationBuildingDataset.setStyle(StyleProvider.createStyle(dislocationBuildingDataset));
	}
	
	/**
	 * Replaces both maps with fresh ones and loads every census feature, so each execute sees the
	 * current census data. A repeated feature ID overwrites the earlier entry.
	 */
	private void buildMap() {
				
		censusFeatures = new HashMap<String, Feature>();
		censusGeom = new HashMap<String, Geometry>();
	
		FeatureCollection censuses = null;
		
		try {
			censuses = censusBlockDataset.getFeatureSource().getFeatures();
		} catch (IOException e2) {
			e2.printStackTrace();
			throw new IllegalStateException(e2);
		}
		
		FeatureIterator it2 = censuses.features();
			
		try
		{
			while(it2.hasNext())
			{
				Feature f = it2.next();
				String id = f.getID();
				// The default geometry is cached separately so that the containment scan does not
				// need to read it from each feature.
				censusGeom.put(id, f.getDefaultGeometry());
				censusFeatures.put(id, f);
			}
			
		} finally {
			if(censuses != null) {
				censuses.close(it2);
			}
		}
	}

	@SuppressWarnings("unused")
	private Feature findBlockGroupOld(Feature building) {
		FeatureCollection censuses;

		Feature tmpFeature = null;
	
		try {
			censuses = censusBlockDataset.getFeatureSource().getFeatures();
		} catch (IOException e2) {
			logger.error(Messages.getString("DislocationTask.ErrorMessage5"), e2);
			return tmpFeature;
		}
		
		FeatureIterator it2 = censuses.features();
		boolean found = false;
		try
		{
			while(it2.hasNext() && !found)
			{
				tmpFeature = it2.next();
				found = tmpFeature.getDefaultGeometry().contains(building.getDefaultGeometry());
			}
			
		} finally {
			if(censuses != null) {
				censuses.close(it2);
			}
		}
		
		if(found)
			return tmpFeature;
		else
			return null;
	
	}
	
	/**
	 * Linear scan over every census geometry for each building, which makes the cost the number of
	 * buildings times the number of blocks. The winner is the first match in HashMap iteration
	 * order, so with overlapping blocks the choice is unspecified. It returns null when no block
	 * fully contains the building geometry, because JTS contains is false for geometries lying on
	 * or crossing a boundary.
	 */
	private Feature findBlockGroup(Feature building) {
		Feature tmpFeature = null;
	
		Iterator<String> it2 = censusGeom.keySet().iterator();
		boolean found = false;
		
		while(it2.hasNext() && !found)
		{
			String gsId = it2.next();
			Geometry gs = censusGeom.get(gsId);
			
			if (gs.contains(building.getDefaultGeometry())) {
				found = true;
				tmpFeature = censusFeatures.get(gsId);
			}
		}
			
		if(found)
			return tmpFeature;
		else
			return null;
	
	}
	
	private double computeNumSFDwellingUnits(Feature crossFeature) {
		
		double singleFamilyDet = 0.0;
		int posSFDET = crossFeature.getFeatureType().find("H_SFDET");
		if (posSFDET != -1)
			singleFamilyDet = Double.parseDouble(crossFeature.getAttribute(posSFDET).toString());

		double singleFamilyAtt = 0.0;
		int posSFATT = crossFeature.getFeatureType().find("H_SFATT");
		if (posSFATT != -1)
			singleFamilyAtt = Double.parseDouble(crossFeature.getAttribute(posSFATT).toString());

		return singleFamilyDet + singleFamilyAtt;
	}

	private double computeNumMFDwellingUnits(Feature crossFeature) {
		
		double mf2 = 0.0;
		int posMF2 = crossFeature.getFeatureType().find("H_2");
		if (posMF2 != -1)
			mf2 = Double.parseDouble(crossFeature.getAttribute(posMF2).toString());

		double mf3_4 = 0.0;
		int posMF3_4 = crossFeature.getFeatureType().find("H_3_4");
		if (posMF3_4 != -1)
			mf3_4 = Double.parseDouble(crossFeature.getAttribute(posMF3_4).toString());

		double mf5_9 = 0.0;
		int posMF5_9 = crossFeature.getFeatureType().find("H_5_9");
		if (posMF5_9 != -1)
			mf5_9 = Double.parseDouble(crossFeature.getAttribute(posMF5_9).toString());

		double mf10_19 = 0.0;
		int posMF10_19 = crossFeature.getFeatureType().find("H_10_19");
		if (posMF10_19 != -1)
			mf10_19 = Double.parseDouble(crossFeature.getAttribute(posMF10_19).toString());

		double mf20_49 = 0.0;
		int posMF20_49 = crossFeature.getFeatureType().find("H_20_49");
		if (posMF20_49 != -1)
			mf20_49 = Double.parseDouble(crossFeature.getAttribute(posMF20_49).toString());
		
		double mf50P = 0.0;
		int posMF50P = crossFeature.getFeatureType().find("H_50P");
		if (posMF50P != -1)
			mf50P = Double.parseDouble(crossFeature.getAttribute(posMF50P).toString());
		
		return mf2 + mf3_4 + mf5_9 + mf10_19 + mf20_49 + mf50P;
	}
	
	/**
	 * Divides TOT_HH by TOT_HU, reading each through toString so that numeric or text attributes
	 * both parse, and counting a missing column as 0. If TOT_HU is missing or zero, the result is
	 * NaN or Infinity, and that value flows into Dislocat.
	 */
	private double computeAvgNumHouseholdsPerDwellingUnit(Feature crossFeature) {
		
		//compute the average number of households per dwelling unit
		double totHH = 0.0;
		int posTOT_HH = crossFeature.getFeatureType().find("TOT_HH");
		if (posTOT_HH != -1)
			totHH = Double.parseDouble(crossFeature.getAttribute(posTOT_HH).toString());
		
		double totHU = 0.0;
		int posTOT_HU = crossFeature.getFeatureType().find("TOT_HU");
		if (posTOT_HU != -1)
			totHU = Double.parseDouble(crossFeature.getAttribute(posTOT_HU).toString());
		
		double averageHH = totHH / totHU;
		
		return averageHH;
	}
	
	/**
	 * Computes a weighted sum of the four damage-state probabilities, using the factors chosen by
	 * occupancy type, and scales it by households per unit. Types 2, 3 and 4 (RES4, RES5, RES6)
	 * always yield 0. Example for a RES2 building with Heavy 0.2, Complete 0.1, an average of 1.2
	 * and Dwell_Unit 10: 0.9*0.2 + 1.0*0.1 = 0.28, then 0.28*1.2 = 0.336, then 0.336*10 = 3.36
	 * households.
	 */
	private double computeNumberOfDislocatedHouseholds(Feature building, double averageHH) {

		double numDislocatedHouseholds = 0.0;
		
		// get the occupancy type of the building (single family, multi family)
		int typeId = getHouseholdType(building);

		//compute the number of dislocated dwelling units according to the probability 
		//that the unit is unsafe and over-inhabited (depends on the occupancy type)
		double[] probailityFactors = getDislocationFactors(typeId);

		// if its a defined type of building
		if(typeId != 2 && typeId != 3 && typeId != 4)
		{			
			//get the damage probability and sum up the total displaced hh 
			int pos = building.getFeatureType().find("Insignific");
			// Each probability is cast directly to Double, and a missing column counts as 0.
			double insignificDamageProbab = 0.0;
			if (pos != -1)
				insignificDamageProbab = (Double) building.getAttribute(pos);
	
			pos = building.getFeatureType().find("Moderate");
			double moderateDamageProbab = 0.0;
			if (pos != -1)
				moderateDamageProbab = (Double) building.getAttribute(pos);
			
			pos = building.getFeatureType().find("Heavy");
			double heavyDamageProbab = 0.0;
			if (pos != -1)
				heavyDamageProbab = (Double) building.getAttribute(pos);
			
			pos = building.getFeatureType().find("Complete");
			double completeDamageProbab = 0.0;
			if (pos != -1)
				completeDamageProbab =(Double) building.getAttribute(pos);
			
			// Factor indexes 0 to 3 pair with Insignific, Moderate, Heavy and Complete, in that
			// order.
			numDislocatedHouseholds = probailityFactors[0] * insignificDamageProbab +
							  		  probailityFactors[1] * moderateDamageProbab +
							  		  probailityFactors[2] * heavyDamageProbab +
							  		  probailityFactors[3] * completeDamageProbab;
			numDislocatedHouseholds = numDislocatedHouseholds * averageHH;
								  
			// in case of a full (multi unit) building we multiply the resulting number of
			// dislocated households (per unit) by the number of dwelling units
			if (typeId == 1)
			{
				int dwellingUnitPos = building.getFeatureType().find("Dwell_Unit");
				// A missing Dwell_Unit column counts as a single unit; the value is parsed as an
				// integer from its text form.
				int numUnits = 1;
				if (dwellingUnitPos != -1)
					numUnits = Integer.parseInt(building.getAttribute(dwellingUnitPos).toString());
				numDislocatedHouseholds = numDislocatedHouseholds * numUnits;
			}

		}
		return numDislocatedHouseholds;
	}

	/**
	 * Maps RES1 and RES1_A to 0, RES2 and RES3 to 1, RES4 to 2, RES5 to 3 and RES6 to 4, comparing
	 * case-insensitively. Any other code stays 0, and a missing Occ_Type column is treated as
	 * RES1.
	 */
	private int getHouseholdType(Feature building) {
		// TODO: overwrite if compatible with the database
		String occupancyType = "RES1";
		int pos = building.getFeatureType().find("Occ_Type");
		if (pos != -1)
			occupancyType = (String) building.getAttribute(pos); 
		
		// cannot assume the built occ categories - forcing a check
		int typeId = 0;
		if (occupancyType.equalsIgnoreCase("RES1"))
			typeId = 0;
		else if (occupancyType.equalsIgnoreCase("RES1_A"))
			typeId = 0;
		else if (occupancyType.equalsIgnoreCase("RES2"))
			typeId = 1;
		else if (occupancyType.equalsIgnoreCase("RES3"))
			typeId = 1;
		else if (occupancyType.equalsIgnoreCase("RES4"))
			typeId = 2;
		else if (occupancyType.equalsIgnoreCase("RES5"))
			typeId = 3;
		else if (occupancyType.equalsIgnoreCase("RES6"))
			typeId = 4;
		return typeId;
	}

	/**
	 * Type 0 counts only complete damage, with a factor of 1.0. Every other type counts heavy
	 * damage at 0.9 and complete damage at 1.0, and insignificant and moderate damage contribute
	 * nothing.
	 */
	private double[] getDislocationFactors(int typeId) {
		
		double[] dislocationProbabilFactors = new double[4];
		if(typeId == 0)
		{
			dislocationProbabilFactors[0] = 0.0;
			dislocationProbabilFactors[1] = 0.0;
			dislocationProbabilFactors[2] = 0.0;
			dislocationProbabilFactors[3] = 1.0;
		}
		else
		{
			dislocationProbabilFactors[0] = 0.0;
			dislocationProbabilFactors[1] = 0.0;
			dislocationProbabilFactors[2] = 0.90;
			dislocationProbabilFactors[3] = 1.0;
		}
		return dislocationProbabilFactors;
	}
	
	public void setBuildingDataset(FeatureDataset buildingDataset) {
		this.buildingDataset = buildingDataset;
	}

	// accessor methods
	
	public FeatureDataset getBuildingDataset() {
		return buildingDataset;
	}
	
	public void setCensusBlockDataset(FeatureDataset censusBlockDataset) {
		this.censusBlockDataset = censusBlockDataset;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	public String getResultName() {
		return resultName;
	}

	/**
	 * Returns a new map with the single key "PopDislocation". Its value is null if execute has not
	 * run.
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> result = new HashMap<String, Dataset>();
		result.put("PopDislocation", dislocationBuildingDataset);
		return result;
	}

}
