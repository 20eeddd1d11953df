package ncsa.maeviz.legacy.tasks;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;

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

/**
 * This task estimates the possible retrofit costs of a set of highway bridge retrofits.
 * The application assumes labeled property keys:
 * STR_LNG - this is the length of the bridge in decimeters
 * DCKWIDTH - this is the width of the structure in decimeters
 * 
 * The task returns a set of features, with the orignal input features as well as
 * retrofit cost properties (which were obtained for bridges).
 * Retrofit costs are estimated for bridged using the following formula:
 * strLng * dckWidth * unitCost 
 * 
 *
 */
public class BridgeRetrofitCostEstimationTask implements Task {

    /**
     * Desired result type name
     */
    public static final String DESIRED_RESULT = "bridgeRetrofitCostEstimationResult";//NON-NLS

    /**
     * Logger for this class
     */
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Task paramaterization parameter name.
     */
    public static final String KEY_BRIDGE = "bridge"; //NON-NLS

    /**
     * Task paramaterization parameter name.
     */
    public static final String KEY_BRIDGERETROFITCOST = "bridgeRetrofitCostData"; //NON-NLS

    /**
     * Task paramaterization parameter name.
     */
    public static final String KEY_RESULT_NAME = "resultName";                          //NON-NLS

    /**
     * Bridge features for which retrofit costs are estimated.
     */
    private FeatureDataset bridges;

    /**
     * Data relating retrofit costs in dollars to per square foot of a particular
     * bridge dimension.
     */
    private TableDataset bridgeRetrofitCostData;

    /**
     * Optional result name for this dataset
     */
    private String resultName;

    /**
     * The resulting feature dataset.
     */
    private FeatureDataset result;


   /* (non-Javadoc)
    * @see ncsa.gis.types.Task#execute(org.eclipse.core.runtime.IProgressMonitor)
    */
    public void execute(IProgressMonitor monitor) throws TaskException {
        // Exceptions are logged and rethrown, and result is cleared so no earlier run's value remains.
        result = null;
        try {
            computeBridgeRetrofitCostEstimation(monitor);
        } catch (Exception e) {
            logger.error(e);
            result = null;
            throw new RuntimeException(e);
        }
    }

    /**
     * Generates for each bridge in the incoming bridges feature dataset, a set of possible 
     * retrofit costs for a given number of possible retrofit cost types
     *
     * @throws Exception if exception is thrown
     * @param monitor Reports task's progress during execution
     */
    public void computeBridgeRetrofitCostEstimation(IProgressMonitor monitor)
    throws Exception {

        FeatureCollection fc = bridges.getFeatureSource().getFeatures();

        // One unit of work per bridge, matched by worked(1) at the end of each iteration.
        monitor.beginTask("Estimate possible retrofit cost for each bridge", fc.size());

        // create the new schema by adding the retrofit cost
        FeatureType schema = fc.getSchema();
        List<AttributeType> attList = new LinkedList<AttributeType>();
        AttributeType[] types = schema.getAttributeTypes();

        for (AttributeType at : types) {
            attList.add(at);
        }
        
        // Assume we need an id for the bridge
        if (bridges.getTypeId().equals("ncsa.maeviz.schemas.bridges.v1.0")) {
        	AttributeType attFeatureId = AttributeTypeFactory.newAttributeType("FeatureId", String.class);
        	attList.add(attFeatureId);
        }

        // Store the bridge cost in an attribute by bridge ID
        // At this point, there are NxM bridge retrofit cost types,
        // where N represents the number of bridges, and M represents the number of
        // retrofit places represented by the retrofit cost detail dataset.
        // For each of these N times M, store its cost as a property based on its related portion.
        for (int i=0; i < bridgeRetrofitCostData.getTableModel().getRowCount(); i++) {
        	String part = (String)bridgeRetrofitCostData.getTableModel().getValueAt(i, 1);
        	AttributeType at = AttributeTypeFactory.newAttributeType(part, Double.class);
        	attList.add(at);
        }

        DefaultFeatureType resultType = (DefaultFeatureType)
            FeatureTypeBuilder.newFeatureType(
            attList.toArray(new AttributeType[attList.size()]),
            "BridgeRetrofitCostEstimation");    //NON-NLS

        FeatureIterator iter = fc.features();
        
        FeatureCollection newFeatures = FeatureCollections.newCollection();

        try {
        	while (iter.hasNext()) {
        		Feature f = iter.next();
            	
        		// Look for the length and width properties in upper and lower case.
        		// Defaults in feet, used when a property is missing
        		double lengthFeet = 500D;
        		double widthFeet = 90D;
        		
        		// find returns -1 when the name is absent, so the upper-case name is tried first
        		// and the lower-case name is the fallback.
        		int lengthIndex = f.getFeatureType().find("STR_LNG");
        		if (lengthIndex == -1) {
            		lengthIndex = f.getFeatureType().find("str_lng");        			
        		}
        		int widthIndex = f.getFeatureType().find("DCKWIDTH");
        		if (widthIndex == -1) {
					widthIndex = f.getFeatureType().find("dckwidth");
				}
        		if (lengthIndex != -1) {
        			// A present but non-numeric value becomes 0, which makes the area and every
        			// cost for this bridge 0.
        			double valueLength = 0.0;
        			try {
        				valueLength = Double.parseDouble(f.getAttribute(lengthIndex).toString());
        			} catch (NumberFormatException e) {
        				// non-numeric values count as zero
        			}
     				// Example: 1000 decimeters gives 1000 * 3.2808399 / 10 = 328.08 feet.
     				lengthFeet = getDecimetersAsFeet(valueLength);
        		}
        		if (widthIndex != -1) {
        			double valueWidth = 0.0;
        			try {
        				valueWidth = Double.parseDouble(f.getAttribute(widthIndex).toString());
        			} catch (NumberFormatException e) {
        				// non-numeric values count as zero
        			}
            		widthFeet = getDecimetersAsFeet(valueWidth);
        		}

        		// retrieve the costs for each of the retrofit type portions
        		// for this particular bridge, for its area, and cost per area
        		List<Double> costs = getBridgeRetrofitCostEstimation(lengthFeet, widthFeet);
        		
        		// create a feature
        		Object[] objs = f.getAttributes(null);
        		List<Object> objList = new LinkedList<Object>();
        		for (Object o : objs) {
        			objList.add(o);
        		}
        		if (bridges.getTypeId().equals("ncsa.maeviz.schemas.bridges.v1.0")) {
        			// This fills the FeatureId attribute added to the schema, using the feature's
        			// own id.
        			objList.add(f.getID());
        		}

        		// One cost per cost-table row, in row order, matching the attributes added from
        		// column 1.
        		for (double d : costs) {
        			objList.add(d);
        		}
        		
        		Feature nf = resultType.create(objList.toArray());
        		newFeatures.add(nf);

        		monitor.worked(1);
        	}
        } finally {
            fc.close(iter);
        }
        
        FeatureSource fs = new CollectionDataStore(newFeatures)
            .getFeatureSource("BridgeRetrofitCostEstimation");    //NON-NLS

        result = new FeatureDataset();
        result.setFeatureSource(fs);
        // Result features copy the bridge features, so they keep the bridge geometry type.
        result.setFeatureGeometryType(bridges.getFeatureGeometryType());
        
        // name the resulting dataset
        result.setFriendlyName(resultName != null ? resultName :
            "Bridge Retrofit Cost Estimation");
        result.setTypeId("ncsa.maeviz.schemas.bridgeRetrofitCostEstimationResult.v1.0");    //NON-NLS
        result.setStyle(StyleProvider.createStyle(result));
    }

	/**
     * Converts a value in decimeters to feet
     *
     * @param decimeters the value in decimeters
     * @return the value in feet
     */
    public double getDecimetersAsFeet(double decimeters) {
    	// convert to feet
    	return decimeters * 3.2808399 / 10;
    }


    /**
     * Computes the possible retrofit cost for each bridge, by multiplying the area, its length and width
     * by the related cost per area of that particular retrofit.  Returns the values.
     *
     * @param strLength The length of a bridge structure in feet
     * @param strWidth The structure width in feet
     * @return A list of doubles representing retrofit costs
     *
     */
    public List<Double> getBridgeRetrofitCostEstimation(double strLength, double strWidth) {
        List<Double> estimates = new LinkedList<Double>();

        for (int i=0; i < bridgeRetrofitCostData.getTableModel().getRowCount(); i++) {
        	// Column 2 must hold the per-square-foot cost as a numeric String. For example, 300 ft
        	// × 40 ft × 25 = 300,000.
        	double baseCost = Double.parseDouble((String)bridgeRetrofitCostData.getTableModel().getValueAt(i, 2));
        	double value = strLength * strWidth * baseCost;
        	estimates.add(value);
        }
        
        return estimates;
    }

    /**
     * Return the feature set representing bridges
     *
     * @return the bridges
     */
    public FeatureDataset getBridges() {
        return bridges;
    }

    /**
     * Set the bridges
     *
     * @param bridges the bridges to set
     */
    public void setBridges(FeatureDataset bridges) {
        this.bridges = bridges;
    }

    /**
     * Return the dataset relating bridge dimensions and construct type to cost
     *
     * @return the bridgeRetrofitCostData
     */
    public TableDataset getBridgeRetrofitCostData() {
        return bridgeRetrofitCostData;
    }

    /**
     * Set the dataset relating bridge dimensions and construct type to cost
     *
     * @param bridgeRetrofitCostData the bridgeRetrofitCostData to set
     */
    public void setBridgeRetrofitCostData(TableDataset bridgeRetrofitCostData) {
        this.bridgeRetrofitCostData = bridgeRetrofitCostData;
    }


    /**
     * Get the result name
     *
     * @return the resultName
     */
    public String getResultName() {
        return resultName;
    }


    /**
     * Set the result name
     *
     * @param resultName the resultName to set
     */
    public void setResultName(String resultName) {
        this.resultName = resultName;
    }


    /**
     * Get the resulting bridge retrofit cost estiimation, if the task is already established
     */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> map = new HashMap<String, Dataset>();
		// Unlike the ratio tasks, the result is published under this single key only.
		map.put(DESIRED_RESULT, result);
        return map;
	}

}
