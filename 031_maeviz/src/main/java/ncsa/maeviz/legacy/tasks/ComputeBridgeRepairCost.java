package ncsa.maeviz.legacy.tasks;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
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
 * Produces one output feature per input bridge: all input attributes plus a trailing RepairCost
 * Double. A bridge without MeanDamage or class still appears, with a cost of 0.
 */
public class ComputeBridgeRepairCost implements Task {

    /** Log4j logger. */
    private final Logger logger = Logger.getLogger(getClass());

    /** Constant value specifying the attribute name in the result features used to store the repair costs. */
    public static final String REPAIR_COST = "RepairCost";

    /** Constant value for the name of the result calculated by this task. */
    public static final String RESULT = "bridgeRepairCostResults";
    
    /** Key for the bridge functionality results used in key/value interface. */
    public static final String KEY_BRIDGEFUNCTRESULTS = "bridgeFunctResults";

    /** Key corresponding to {@link #bridgeCostData} field used in key/value interface. */
    public static final String KEY_BRIDGECOSTDATA = "bridgeCostData";

    /** Key corresponding to {@link #resultName} field used in key/value interface. */
    public static final String KEY_RESULT_NAME = "resultName";
    

    private FeatureDataset bridges;
    private TableDataset bridgeCostData;
    private String resultName;
    
    private FeatureDataset result;
    
    /** @see ncsa.gis.types.Task#execute(IProgressMonitor). */
    public void execute(IProgressMonitor monitor) {
        result = null;
        try {
            computeBridgeRepairCost(monitor);
        } catch (Exception ex) {
            // Failures are logged as errors and are not rethrown; result is cleared so no partial
            // or earlier output is returned.
            result = null;
            logger.error("Bridge repair cost computation failed", ex);
        }
    }
    
    public void computeBridgeRepairCost(IProgressMonitor monitor) throws Exception {
        
        logger.debug("Compute Bridge Repair Cost ");
        
        FeatureCollection bridgeFC = bridges.getFeatureSource().getFeatures();
        monitor.beginTask(Messages.getString("ComputeBridgeRepairCost.taskLabel"), bridgeFC.size());
        FeatureType bridgeFT = bridgeFC.getSchema();

        /* These are the attribute types for the result feature set. */
        List attributes = new LinkedList();

        /* First add the attribute types corresponding to the existing attribute types */
        AttributeType[] attArray = bridgeFT.getAttributeTypes();
        for (AttributeType attr : attArray){
            attributes.add(attr);
        }
        
        /* Add the attribute type corresponding to the bridge repair costs. */
        AttributeType repairCostAT = AttributeTypeFactory.newAttributeType("RepairCost", Double.class);
        attributes.add(repairCostAT);
        
        DefaultFeatureType bridgeRepairFT = (DefaultFeatureType)FeatureTypeBuilder
                .newFeatureType((AttributeType[])attributes.toArray(new AttributeType[attributes.size()]),
                                "BridgeRepairCost");
        
        // The iterator is opened before the try block and released in the finally block below.
        FeatureIterator fi = bridgeFC.features();
        FeatureCollection bridgeRepairFC = FeatureCollections.newCollection();
            
        try {
            while (fi.hasNext()) {
                Feature inputF = fi.next();
                
                // These defaults are used only when the column is absent, and they are taken as
                // feet with no conversion. Unparseable values use the separate decimeter defaults
                // below.
                double bridgeLength = 500;
                double bridgeWidth = 90;
                String bridgeClass = null; //this is used to pull the bridge repair cost
                
                //get the meandamage
                int index = inputF.getFeatureType().find("MeanDamage");
                
                // Tries the upper-case column name first, then the lower-case one.
                int lengthIndex = inputF.getFeatureType().find("STR_LNG");
                if (lengthIndex == -1) {
                    lengthIndex = inputF.getFeatureType().find("str_lng");
                }
                int widthIndex = inputF.getFeatureType().find("DCKWIDTH");
                if (widthIndex == -1) {
                    widthIndex = inputF.getFeatureType().find("dckwidth");
                }
                int classIndex = inputF.getFeatureType().find("class");
                
                if (lengthIndex != -1) {
                    double value = 0;
                    try {
                        // Only a NumberFormatException falls back to the default. The value is
                        // read through toString, so numeric and text columns both work.
                        value = Double.parseDouble(inputF.getAttribute(lengthIndex).toString());
                    }
                    catch (NumberFormatException e) {
                        // This default is in decimeters and is converted: 50 dm becomes about 16.4
                        // ft.
                        value = 50;  //default value if the length can't be parsed
                    }
                    bridgeLength = getDecimetersAsFeet(value);
                }
                
                if (widthIndex != -1) {
                    double value = 0;
                    try {
                        value = Double.parseDouble(inputF.getAttribute(widthIndex).toString());
                    }
                    catch (NumberFormatException e) {
                        // 25 dm converts to about 8.2 ft.
                        value = 25;  //default value if the width can't be parsed
                    }
                    
                    bridgeWidth = getDecimetersAsFeet(value);
                }
                
                if (classIndex != -1) {
                    // The class attribute must hold a String, or this cast throws
                    // ClassCastException and aborts the whole run.
                    bridgeClass = (String)inputF.getAttribute(classIndex);
                }
                
                /* Do the repair cost computation. */
                double finalRepairCost = 0.0;
                if (index != -1 && bridgeClass != null) {
                    // MeanDamage must be a Double attribute.
                    finalRepairCost = getBridgeRepairCost((Double)inputF.getAttribute(index), bridgeLength, bridgeWidth, bridgeClass);
                }
                
                /* Add a new feature with the repair cost information. */
                Object[] origAtts = inputF.getAttributes(null);
                List result = new LinkedList();
                
                for (Object o : origAtts){
                    result.add(o);
                }
                // RepairCost goes last to match the schema, which appended it after the input
                // attributes.
                result.add(finalRepairCost);
                
                bridgeRepairFC.add(bridgeRepairFT.create(result.toArray()));
                
                monitor.worked(1);
            }
        } finally {
            bridgeFC.close(fi);
        }
        
        /* Create a new data set to hold the FeatureCollection having the bridge repair costs. */
        FeatureSource features = new CollectionDataStore(bridgeRepairFC).getFeatureSource("BridgeRepairCost");

        result = new FeatureDataset();
        result.setFeatureSource(features);
        result.setFeatureGeometryType(bridges.getFeatureGeometryType());
        result.setFriendlyName(resultName != null ? resultName : Messages.getString("ComputeBridgeRepairCost.resultFriendlyName"));
        result.setTypeId("ncsa.maeviz.schemas.bridgeRepairCostResults.v1.0");
        
        result.setStyle(StyleProvider.createStyle(result));
    }
    
    /** Convert a length in decimeters to feet. */
    public double getDecimetersAsFeet(double value) {
        // For example, 100 dm gives 100 * 3.2808399 / 10 = 32.808 ft, which is 10 m.
        double decimetersPerMeter = 10.0;
        double meterToFeet = 3.2808399;  //1 meter is 3.2808399 feet
        
        //convert to feet, then scale down from decimeters
        value = value*meterToFeet;
        value = value/decimetersPerMeter;

        return value;
    } 
    
    /** Retrieve the bridge repair cost for the given mean damage, bridge length, bridge width, and bridge class. */
    public double getBridgeRepairCost(double meandamage, double bridgeLength, double bridgeWidth, String bridgeClass) {
        double cost = 0.0;
        // Uses the first row whose column 0 matches the class, ignoring case. Column 1 is a String
        // holding the unit cost, and the result is unit cost * length * width * meandamage. For
        // example, 10 * 32.8 * 8.2 * 0.25 = 672.4. If no row matches, the result is 0.
        for (int i = 0; i < bridgeCostData.getTableModel().getRowCount(); i++) {
            if(((String)bridgeCostData.getTableModel().getValueAt(i,0)).equalsIgnoreCase(bridgeClass)){
                cost = Double.parseDouble((String)bridgeCostData.getTableModel().getValueAt(i,1));
                return cost*bridgeLength*bridgeWidth*meandamage;
            }
         }
        return cost;
    }
    
    /**
     * @return Returns the bridges.
     */
    public FeatureDataset getBridges() {
        return bridges;
    }
    
    /**
     * @param bridges The bridges to set.
     */
    public void setBridges(FeatureDataset bridges) {
        this.bridges = bridges;
    }

    /**
     * @return Returns the bridge cost data.
     */
    public TableDataset getBridgeRepairCostData() {
        return bridgeCostData;
    }
    
    /**
     * @param bridgeRepairCostData The bridge repair cost data to set.
     */
    public void setBridgeCostData(TableDataset bridgeRepairCostData) {
        this.bridgeCostData = bridgeRepairCostData;
    }

    /**
     * @return Returns the result friendly name.
     */
    public String getResultName() {
        return resultName;
    }
    
    /**
     * @param resultName The result friendly name to set.
     */
    public void setResultName(String resultName) {
        this.resultName = resultName;
    }
    
    /** @see ncsa.gis.types.Task#getResults(). */
    public Map<String, Dataset> getResults() {
        Map<String, Dataset> rv = new HashMap<String, Dataset>();
        rv.put(RESULT, result);
        return rv;
    }
}
