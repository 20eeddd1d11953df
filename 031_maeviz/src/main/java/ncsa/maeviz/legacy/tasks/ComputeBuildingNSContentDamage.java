/*
 * Estimates nonstructural damage to buildings from earthquake hazard maps. For each building it
 * picks acceleration-sensitive and drift-sensitive fragility sets through the mapping and samples
 * the matching hazard rasters at the building's point. It turns the curve values into
 * probabilities for four damage states, then weights them with the three damage-ratio tables to
 * get mean loss and deviation for the acceleration-sensitive, drift-sensitive and content parts.
 * The inputs must be set through the setters before execute, and getResults hands back the
 * resulting feature dataset afterwards.
 */
package ncsa.maeviz.legacy.tasks;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.fragilitycurves.PeriodFragilityCurve;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.util.FragilityMappingUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.DefaultFeatureType;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.opengis.coverage.PointOutsideCoverageException;

public class ComputeBuildingNSContentDamage {
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Key under which getResults stores the output dataset.
     */
    public static final String RESULT = "buildingNSContentDamageV4";
    /**
     * These six constants spell the same column names that createNewAttributeTypes writes as
     * literals.
     */
    public static final String COLLAPSE_PREVENTION_AS = "CollPrev_as";
    public static final String LIFE_SAFETY_AS = "LifeSfty_as";
    public static final String IMMEDIATE_OCCUPANCY_AS = "ImmOcc_as";
    public static final String COLLAPSE_PREVENTION_DS = "CollPrev_ds";
    public static final String LIFE_SAFETY_DS = "LifeSfty_ds";
    public static final String IMMEDIATE_OCCUPANCY_DS = "ImmOcc_ds";

    public static final String KEY_BUILDINGS = "buildings";
    public static final String KEY_FRAGILITIES = "fragilities";
    public static final String KEY_ASHAZARD = "ashazard";
    public static final String KEY_DSHAZARD = "dshazard";
    public static final String KEY_BUILDINGASDAMAGERATIO = "asdamageratio";
    public static final String KEY_BUILDINGDSDAMAGERATIO = "dsdamageratio";
    public static final String KEY_BUILDINGCONTENTDAMAGERATIO = "contentdamageratio";
    public static final String KEY_BUILDINGFRAGILITYMAPPING = "fragility-mapping";
    public static final String KEY_HAZARD = "hazard";
    public static final String KEY_RESULTNAME = "resultName";

    /**
     * Input and output state shared by the computation; result stays null until a run succeeds and
     * is reset to null by a failed run.
     */
    private FeatureDataset buildings;
    private FragilityDataset fragilities;
    private Dataset[] hazardDataset;
    private TableDataset asdamageRatios;
    private TableDataset dsdamageRatios;
    private TableDataset contentdamageRatios;
    private MappingDataset mapping;
    private FeatureDataset result;
    private String resultName;

    @SuppressWarnings("unchecked")
    public void execute(IProgressMonitor monitor) {
    	// Any failure is logged as an error and clears the result, so no earlier output remains.
    	try {
    		computeBuildingNSContentDamage(monitor);
    	}
    	catch(Exception e) {
    		result = null;
    		logger.error("Compute building content damage failed", e);
    	}
    }

    /**
     * Reads every building once, building one output feature per input feature, and then wraps the
     * collection as the result dataset.
     */
    public void computeBuildingNSContentDamage(IProgressMonitor monitor) throws Exception {
    	System.gc();

        logger.debug("Computing Building NS Content Damage");

        FeatureCollection buildingNSContentCollection = buildings.getFeatureSource().getFeatures();
        // The progress total is the feature count, matched by one worked(1) call per building in
        // the loop.
        monitor.beginTask(Messages.getString("ComputeBuildingNSContentDamage.taskLabel"),buildingNSContentCollection.size());
        FeatureType type = buildingNSContentCollection.getSchema();
        List attribTypes = new LinkedList();

        // The output schema is every input attribute in its original order followed by the new
        // columns, so input values can be copied straight through.
        AttributeType [] attribTypesArray = type.getAttributeTypes();

        for (AttributeType attrib : attribTypesArray) {
            attribTypes.add(attrib);
        }

        createNewAttributeTypes(attribTypes);

        // The type name given here must equal the name used to look up the feature source from the
        // collection store below.
        DefaultFeatureType resultFeatureType = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType((AttributeType[])attribTypes.toArray(new AttributeType[attribTypes.size()]), "BuildingNSContentDmg");

        Feature buildinginventory;
        FeatureIterator iterator = buildingNSContentCollection.features();
        FeatureCollection featureCol = FeatureCollections.newCollection();
        try {
	        while (iterator.hasNext()) {
	            buildinginventory = iterator.next();
	            // The first attribute must be a Point geometry, otherwise the cast throws and the
	            // whole run fails; its x and y are used to sample the hazard rasters.
	            Point rp = (Point) buildinginventory.getAttribute(0);
	            double x = rp.getX();
	            double y = rp.getY();
	            // The story count is read under either spelling of the attribute; if both are
	            // absent it stays 0, and a non-numeric value throws and aborts the run.
	            Object obj = buildinginventory.getAttribute("no_stories");
	            String storiesStr = null;
	            if (obj == null) {
	            	obj = buildinginventory.getAttribute("No_Stories");
	            }
	            if (obj != null) {
	            	storiesStr = obj.toString();
	            }
	            double nbr_stories = 0;
	            if (storiesStr != null)
	            	nbr_stories = Double.parseDouble(storiesStr);
	            // Defaults used when no fragilities are found: all probability sits in the first
	            // damage state, so the mean losses become the row 0 ratio of each table and each
	            // deviation becomes the row 0 standard deviation.
	            double asSlope[] = {0,0,0};
	            double asProb[] = {1.0,0,0,0};
				double asLoss[] = {0,0};
				double dsSlope[] = {0,0,0};
	            double dsProb[] = {1.0,0,0,0};
				double dsLoss[] = {0,0};
				double contentLoss[] = {0,0};

				FragilitySet asFrag = FragilityMappingUtils.selectFragilitySet(fragilities, buildinginventory, mapping, "Acceleration-Sensitive Fragility ID Code");
				FragilitySet dsFrag = FragilityMappingUtils.selectFragilitySet(fragilities, buildinginventory, mapping, "Drift-Sensitive Fragility ID Code");

	            // A building that is skipped is still written to the output, using the default
	            // probabilities and zero hazard values.
	            boolean skip = false;

	            if (asFrag == null || dsFrag == null) {
	            	logger.debug("did not find fragilities for: " + buildinginventory.getAttribute("Struct_Typ"));
	            	skip = true;
	            }

	            double asPoint = 0;
	            double dsPoint = 0;

	            if (!skip) {
					// The period comes only from the first curve of each set and is used to pick
					// the hazard raster that matches that period.
					double asPeriod = findPeriod(nbr_stories, asFrag.getFragilities().get(0));
	            	double dsPeriod = findPeriod(nbr_stories, dsFrag.getFragilities().get(0));
	            	String asType = asFrag.getPropertyValue("DemandType");
	            	String asUnits = asFrag.getPropertyValue("DemandUnits");
					String dsType = dsFrag.getPropertyValue("DemandType");
	            	String dsUnits = dsFrag.getPropertyValue("DemandUnits");
	            	RasterDataset asHazard = HazardUtil.findHazard(hazardDataset, asType, asPeriod);
	            	RasterDataset dsHazard = HazardUtil.findHazard(hazardDataset, dsType, dsPeriod);
	            	// A building outside the raster coverage gets a demand of 0 (see
	            	// findRasterPoint).
	            	double asValue = findRasterPoint(x,y,asHazard);
	            	double dsValue = findRasterPoint(x,y,dsHazard);
	            	String hUnits = asHazard.getAttrib("units");
	        		String hazardName = asHazard.getAttrib("hazard");
	        		// The raw raster value is converted from the hazard's own units and period
	        		// into the demand units and type that the fragility set expects.
	        		asValue = HazardUtil.convertHazard(asValue,hUnits, Double.parseDouble(asHazard.getAttrib("period")), hazardName, asUnits, asType);
	        		asPoint = asValue;
	        		hUnits = dsHazard.getAttrib("units");
	        		hazardName = dsHazard.getAttrib("hazard");
	        		dsValue = HazardUtil.convertHazard(dsValue, hUnits, Double.parseDouble(dsHazard.getAttrib("period")), hazardName, dsUnits, dsType);
	        		dsPoint = dsValue;

	        		//find the x% prob values of the fragility for each damage state.. for the given response paramter.
	        		LinkedList fragList = (LinkedList)asFrag.getFragilities();
					// The slope arrays hold three values, so a set with more than three curves
					// throws, and a set with fewer leaves the trailing slopes at 0.
					for (int i = 0; i<fragList.size();i++){
						asSlope[i] = ((FragilityCurve)fragList.get(i)).getValueAtPoint(asValue);
					}
	        		fragList = (LinkedList)dsFrag.getFragilities();
					for (int i = 0; i<fragList.size();i++){
						dsSlope[i] = ((FragilityCurve)fragList.get(i)).getValueAtPoint(dsValue);
					}

					//		find probability of each damage state
					for (int i = 0; i<asSlope.length; i++){
						if (i==0)
							asProb[i]=1-asSlope[i];
						else
							asProb[i]= asSlope[i-1] - asSlope[i];
					}
					// The last state takes whatever exceeds the highest limit state.
					asProb[asSlope.length] = asSlope[asSlope.length-1];

					//same as above but for the drift-sensitive fragilities
					for (int i = 0; i<dsSlope.length; i++){
						if (i==0)
							dsProb[i]=1-dsSlope[i];
						else
							dsProb[i]= dsSlope[i-1] - dsSlope[i];
					}
					dsProb[dsSlope.length]=dsSlope[dsSlope.length-1];


	        	}
                // Type 0 selects the acceleration-sensitive ratio table and type 1 the
                // drift-sensitive table.
                asLoss[0] = getMeanDamage(0, asProb, 0);
            	asLoss[1] = getDeviationOfMeanDamage(0, asProb, 0, asLoss[0]);
            	dsLoss[0] = getMeanDamage(1, dsProb, 0);
            	dsLoss[1] = getDeviationOfMeanDamage(1, dsProb, 0, dsLoss[0]);
            	// Content loss reuses the acceleration-sensitive probabilities and weights them
            	// with the content ratio table (type 2).
            	contentLoss[0] = getMeanDamage(2, asProb, 0);
            	contentLoss[1] = getDeviationOfMeanDamage(2, asProb, 0, contentLoss[0]);

	            // Original attribute values come first, in schema order, to match the copied
	            // attribute types.
	            Object [] featureAttributes = buildinginventory.getAttributes(null);

                List values = new LinkedList();

	            for (Object obje : featureAttributes) {
	                values.add(obje);

	            }
	            // The order of these appends must match the column order in
	            // createNewAttributeTypes: 3 slopes, 4 probabilities, mean and deviation for the
	            // acceleration-sensitive part, the same for drift-sensitive, then the content mean
	            // and deviation, the feature id and the two converted hazard values (23 in all).
	            addToFeature(values, asSlope);
	            addToFeature(values, asProb);
	            addToFeature(values, asLoss);
	            addToFeature(values, dsSlope);
	            addToFeature(values, dsProb);
	            addToFeature(values, dsLoss);
	            addToFeature(values, contentLoss);
	            values.add(buildinginventory.getID());
	            values.add(asPoint);
	            values.add(dsPoint);
	            Feature feature = resultFeatureType.create(values.toArray());
	            featureCol.add(feature);
	            monitor.worked(1);
	        }
        } finally {
        	// The iterator is closed even when a building throws partway through.
        	buildingNSContentCollection.close(iterator);
        }

        // The output lives in an in-memory store rather than being written back to the input
        // source.
        CollectionDataStore store = new CollectionDataStore(featureCol);

        FeatureSource buildingNSContentSource = store.getFeatureSource("BuildingNSContentDmg");
        result = new FeatureDataset();
        result.setFeatureSource(buildingNSContentSource);
        result.setFeatureGeometryType(buildings.getFeatureGeometryType());
        result.setFriendlyName(resultName != null ? resultName : Messages.getString("ComputeBuildingNSContentDamage.defaultResultName"));

        // The output type id follows the inventory version; for any other inventory type this code
        // only logs it and sets no type id.
        if (buildings.getTypeId().equalsIgnoreCase("ncsa.maeviz.schemas.MAEBuildingInventory.v1.0")) {
        	result.setTypeId("ncsa.maeviz.schemas.buildingNSContentDamage.v1.0");

        } else if (buildings.getTypeId().equalsIgnoreCase("ncsa.maeviz.schemas.buildingInventoryVer4.v1.0")) {
        	logger.debug("ver 4 of the inventory");
        	result.setTypeId("ncsa.maeviz.schemas.buildingNSContentDamageV4.v1.0");
        } else {
        	logger.debug("Unknown datatype: " + buildings.getTypeId());
        }

        result.setStyle(StyleProvider.createStyle(result));

    }

    /**
     * Appends the 23 new output columns, all Double except FeatureId which is a String; their
     * order is the contract that the appends in the main loop rely on.
     */
    private void createNewAttributeTypes(List attribTypes) {
        //create a attribute type
        AttributeType immOccAs = AttributeTypeFactory.newAttributeType("ImmOcc_as",
                Double.class);
        AttributeType lifeSftyAs = AttributeTypeFactory.newAttributeType("LifeSfty_as",
                Double.class);
        AttributeType collPrevAs = AttributeTypeFactory.newAttributeType("CollPrev_as",
                Double.class);
        AttributeType insigAs = AttributeTypeFactory.newAttributeType("Insig_as",
                Double.class);
        AttributeType modAs = AttributeTypeFactory.newAttributeType("Mod_as",
                Double.class);
        AttributeType heavyAs = AttributeTypeFactory.newAttributeType("Heavy_as",
                Double.class);
        AttributeType compAs = AttributeTypeFactory.newAttributeType("Comp_as",
                Double.class);
        AttributeType meanDmgAs = AttributeTypeFactory.newAttributeType("MeanDmg_as",
                Double.class);
        AttributeType mDmgDevAs = AttributeTypeFactory.newAttributeType("MDmgDev_as",
                Double.class);

        AttributeType immOccDs = AttributeTypeFactory.newAttributeType("ImmOcc_ds",
                Double.class);
        AttributeType lifeSftyDs = AttributeTypeFactory.newAttributeType("LifeSfty_ds",
                Double.class);
        AttributeType collPrevDs = AttributeTypeFactory.newAttributeType("CollPrev_ds",
                Double.class);
        AttributeType insigDs = AttributeTypeFactory.newAttributeType("Insig_ds",
                Double.class);
        AttributeType modDs = AttributeTypeFactory.newAttributeType("Mod_ds",
                Double.class);
        AttributeType heavyDs = AttributeTypeFactory.newAttributeType("Heavy_ds",
                Double.class);
        AttributeType compDs = AttributeTypeFactory.newAttributeType("Comp_ds",
                Double.class);
        AttributeType meanDmgDs = AttributeTypeFactory.newAttributeType("MeanDmg_ds",
                Double.class);
        AttributeType mDmgDevDs = AttributeTypeFactory.newAttributeType("MDmgDev_ds",
                Double.class);

        AttributeType meanDmgC = AttributeTypeFactory.newAttributeType("MeanDmg_c",
                Double.class);
        AttributeType mDmgDevC = AttributeTypeFactory.newAttributeType("MDmgDev_c",
                Double.class);

        AttributeType featureId = AttributeTypeFactory.newAttributeType("FeatureId", String.class);

        AttributeType hazAs = AttributeTypeFactory.newAttributeType("haz_as", Double.class);
        AttributeType hazDs = AttributeTypeFactory.newAttributeType("haz_ds", Double.class);

        //put attribute to list
        attribTypes.add(immOccAs);
        attribTypes.add(lifeSftyAs);
        attribTypes.add(collPrevAs);
        attribTypes.add(insigAs);
        attribTypes.add(modAs);
        attribTypes.add(heavyAs);
        attribTypes.add(compAs);
        attribTypes.add(meanDmgAs);
        attribTypes.add(mDmgDevAs);
        attribTypes.add(immOccDs);
        attribTypes.add(lifeSftyDs);
        attribTypes.add(collPrevDs);
        attribTypes.add(insigDs);
        attribTypes.add(modDs);
        attribTypes.add(heavyDs);
        attribTypes.add(compDs);
        attribTypes.add(meanDmgDs);
        attribTypes.add(mDmgDevDs);
        attribTypes.add(meanDmgC);
        attribTypes.add(mDmgDevC);
        attribTypes.add(featureId);
        attribTypes.add(hazAs);
        attribTypes.add(hazDs);

    }

    /**
     * Each double is boxed to a Double to fit the Double columns.
     */
    private void addToFeature(List values, double [] damagePercents) {
        for (double damagePercent : damagePercents) {
            values.add(damagePercent);
        }
    }

    // weights the damage state probabilities with the mean damage ratios of the selected table
    public double getMeanDamage(int type, double [] probDamage, int offset){
    	double meanDamage=0;
    	double fourxfourmatrix [] = null;
    	if (type == 0) {
    		fourxfourmatrix=getMeanDamageRatios(asdamageRatios.getTableModel());
    	}
    	else if (type == 1) {
    		fourxfourmatrix=getMeanDamageRatios(dsdamageRatios.getTableModel());
    	}
    	else {
    		fourxfourmatrix=getMeanDamageRatios(contentdamageRatios.getTableModel());
    	}
    	// Only probDamage[offset..offset+3] is read, e.g. ratios {0, 0.05, 0.2, 0.6} with
    	// probabilities {0.2, 0.3, 0.4, 0.1} give 0.015 + 0.08 + 0.06 = 0.155.
    	return meanDamage
    	+fourxfourmatrix[0]*probDamage[offset]
    	+fourxfourmatrix[1]*probDamage[offset+1]
    	+fourxfourmatrix[2]*probDamage[offset+2]
    	+fourxfourmatrix[3]*probDamage[offset+3];
    }

    /**
     * Reads column 1 of rows 0 to 3 as the mean ratio per damage state; each cell must be a
     * numeric String or the cast or parse throws.
     */
    private double[] getMeanDamageRatios(DefaultTableModel demModel) {
    	double dmgRatios[] = new double[4];
    	dmgRatios[0] = Double.parseDouble((String)demModel.getValueAt(0,1));
    	dmgRatios[1] = Double.parseDouble((String)demModel.getValueAt(1,1));
    	dmgRatios[2] = Double.parseDouble((String)demModel.getValueAt(2,1));
    	dmgRatios[3] = Double.parseDouble((String)demModel.getValueAt(3,1));
    	return dmgRatios;
    }

    /**
     * Same row layout as getMeanDamageRatios, but column 2 holds the standard deviation per damage
     * state.
     */
    private double[] getSTDDamageRatios(DefaultTableModel demModel) {
    	double dmgRatios[] = new double[4];
    	dmgRatios[0] = Double.parseDouble((String)demModel.getValueAt(0,2));
    	dmgRatios[1] = Double.parseDouble((String)demModel.getValueAt(1,2));
    	dmgRatios[2] = Double.parseDouble((String)demModel.getValueAt(2,2));
    	dmgRatios[3] = Double.parseDouble((String)demModel.getValueAt(3,2));
    	return dmgRatios;
    }

    /**
     * Computes the deviation of a mixture from its second moment, sum of p_i*(sd_i^2 + mu_i^2)
     * minus mean^2. The offset is not read here, and the loop walks the whole probability array,
     * so it must not exceed the four table rows.
     */
    public double getDeviationOfMeanDamage(int type, double [] probDamage, int offset, double meanDamage){
    	//there's probably a better way to do this function
    	double[][] fourxfourmatrix = null;
        double [][] fourxfourstd = null;

        if (type == 0) {
        	fourxfourmatrix = new double[][]{getMeanDamageRatios(asdamageRatios.getTableModel())};
        	fourxfourstd = new double[][]{getSTDDamageRatios(asdamageRatios.getTableModel())};
        }
        else if (type == 1) {
        	fourxfourmatrix = new double[][]{getMeanDamageRatios(dsdamageRatios.getTableModel())};
        	fourxfourstd = new double[][]{getSTDDamageRatios(dsdamageRatios.getTableModel())};
        }
        else {
        	fourxfourmatrix = new double[][]{getMeanDamageRatios(contentdamageRatios.getTableModel())};
        	fourxfourstd = new double[][]{getSTDDamageRatios(contentdamageRatios.getTableModel())};
        }
        double dmgDevX=0;
        for (int i=0;i<probDamage.length;i++){
    		// Continuing the mean example with sd {0, 0.05, 0.1, 0.2}: the sum is 0 + 0.0015 +
    		// 0.02 + 0.04 = 0.0615.
    		dmgDevX=dmgDevX+probDamage[i]*((Math.pow(fourxfourstd[0][i],2))+(Math.pow(fourxfourmatrix[0][i],2)));
    	}
		// 0.0615 - 0.155^2 = 0.037475, whose square root is about 0.194.
		return Math.sqrt(dmgDevX-Math.pow(meanDamage,2));
    }


    /**
     * Only period-based curves turn the story count into a period; for any other curve the period
     * is 0.
     */
    private double findPeriod(double nbr_stories, FragilityCurve fragilityCurve) {
        if (fragilityCurve instanceof PeriodFragilityCurve) {
            return ((PeriodFragilityCurve) fragilityCurve).getPeriod(nbr_stories);
        }
        return 0;
    }

    /**
     * Samples the raster at the building's coordinates and returns 0 for a point outside the
     * coverage instead of failing the run.
     */
    private double findRasterPoint(double x, double y, RasterDataset dataset) {
        try {
            return RasterUtils.findRasterPoint(new GeometryFactory().createPoint(new Coordinate(x, y)), dataset);
        } catch (PointOutsideCoverageException e) {
            return 0;
        }
    }

    public void setBuildings(FeatureDataset buildings) {
        this.buildings = buildings;
    }

	public FeatureDataset getBuildings() {
		return buildings;
	}

    public void setHazard(Dataset[] hazard) {
        this.hazardDataset = hazard;
    }

    public Dataset[] getHazard() {
        return hazardDataset;
    }

    public void setFragilities(FragilityDataset fragilities) {
        this.fragilities = fragilities;

    }

	public FragilityDataset getFragilities() {
		return fragilities;
	}

    public void setASDamageRatios(TableDataset damageRatios) {
        this.asdamageRatios = damageRatios;
    }

	public TableDataset getASDamageRatios() {
		return asdamageRatios;
	}


    public void setDSDamageRatios(TableDataset damageRatios) {
        this.dsdamageRatios = damageRatios;
    }

	public TableDataset getDSDamageRatios() {
		return dsdamageRatios;
	}

    public void setContentDamageRatios(TableDataset damageRatios) {
        this.contentdamageRatios = damageRatios;
    }

	public TableDataset getContentDamageRatios() {
		return contentdamageRatios;
	}

    public void setMapping(MappingDataset mapping) {
        this.mapping = mapping;
    }

	public void setResultName(String name) {
		this.resultName = name;
	}

	/**
	 * Returns a new single-entry map on each call; its value is null before a run or after a
	 * failed run.
	 */
	public Map<String,Dataset> getResults() {
		Map<String, Dataset> map = new HashMap<String, Dataset>();
		map.put(RESULT, result);
		return map;
	}
}
