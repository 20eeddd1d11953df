/*
 * Adds five time-step functionality percentages to every bridge feature, computed from each
 * bridge's five damage-state probabilities and a functionality table. Callers set the bridges, the
 * functionality table and optionally a result name, then run execute, then read the output through
 * getResults. computeBridgeFunctionalityContinuous copies each input feature's attributes, appends
 * the values returned by getBridgeFunctionality(Double[]), and wraps the new collection in a
 * FeatureDataset kept in the result field. The functionality table is read by row and column
 * position, not by header.
 */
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
 * Both getBridgeFunctionality overloads read table rows 0 to 4 as damage states in the order none,
 * slight, moderate, extensive, complete, and columns 2 to 6 as the five time steps.
 */
public class ComputeBridgeFunctionalityContinuous implements Task {

    /**
     * These four labels are only used by getBridgeFunctionality(String) to choose a table row.
     */
    public static final String COMPLETE = "Complete";
    public static final String EXTENSIVE = "Extensive";
    public static final String MODERATE = "Moderate";
    public static final String SLIGHT = "Slight";

    /** Constant value for the name of the result calculated by this task. */
    public static final String RESULT = "bridgeFunctionalityContinuous";

    private final Logger logger = Logger.getLogger(getClass());

    /** Key corresponding to {@link #bridges} field used in key/value interface. */
    public static final String KEY_BRIDGES = "bridges";

    /** Key corresponding to {@link #functionality} field used in key/value interface. */
    public static final String KEY_FUNCT = "functionality";

    /** Key corresponding to {@link #resultName} field used in key/value interface. */
    public static final String KEY_RESULT_NAME = "resultName";

    private FeatureDataset bridges;
    private TableDataset functionality;
    private String resultName;

    /**
     * Stays unset until a run completes; getResults returns whatever it holds under RESULT.
     */
    private FeatureDataset result;
    
    /** @see ncsa.gis.types.Task#execute(IProgressMonitor). */
    public void execute(IProgressMonitor monitor) {
        logger.debug("Executing...");
        try {
            // Any exception is logged and not rethrown, so the monitor's caller gets no failure
            // signal.
            computeBridgeFunctionalityContinuous(monitor);
        } catch (Exception ex) {
            logger.error("error:", ex);
        }
    }
    
    public void computeBridgeFunctionalityContinuous(IProgressMonitor monitor) throws Exception {
        
        logger.debug("Compute Bridge Functionality (Continuous)");
        
        FeatureCollection bridgeFC = bridges.getFeatureSource().getFeatures();
        // The total work equals the feature count, and each loop pass reports one unit.
        monitor.beginTask(Messages.getString("ComputeBridgeFunctionality.taskLabel"), bridgeFC.size());
        FeatureType bridgeFT = bridgeFC.getSchema();

        /* These are the attribute types for the result feature set. */
        List attributes = new LinkedList();
        
        /* Add the attribute types corresponding to the existing attribute types */
        AttributeType[] attArray = bridgeFT.getAttributeTypes();
        for (AttributeType attr : attArray) {
            attributes.add(attr);
        }
        
        /* Add the attribute types corresponding to the computation types */
        AttributeType day0AT = AttributeTypeFactory.newAttributeType("Day0", Double.class);
        AttributeType day1AT = AttributeTypeFactory.newAttributeType("Day1", Double.class);
        AttributeType day3AT = AttributeTypeFactory.newAttributeType("Day3", Double.class);
        AttributeType day7AT = AttributeTypeFactory.newAttributeType("Day7", Double.class);
        AttributeType day30AT = AttributeTypeFactory.newAttributeType("Day30", Double.class);
                
        attributes.add(day0AT);
        attributes.add(day1AT);
        attributes.add(day3AT);
        attributes.add(day7AT);
        attributes.add(day30AT);
        
        // The name given here must match the name passed to getFeatureSource when the result store
        // is built.
        DefaultFeatureType bridgeFunctionalityFT = (DefaultFeatureType)FeatureTypeBuilder
        .newFeatureType((AttributeType[])attributes.toArray(new AttributeType[attributes.size()]),
                        "BridgeFunctionalityContinuousResults");
        
        FeatureCollection bridgeFunctionalityFC = FeatureCollections.newCollection();
        
        /* Now we need to compute the bridge functionality results and add them to the new features. */
        FeatureIterator fi = bridgeFC.features();
        try {
            while(fi.hasNext()) {
                Feature inputF = fi.next();
                
                Double[] inputR =  new Double[5]; 
                // Each of these five attributes must hold a Double in probability form. A
                // non-Double throws ClassCastException here, and a null throws when
                // getBridgeFunctionality unboxes it.
                inputR[0] = (Double)inputF.getAttribute("None");
                inputR[1] = (Double)inputF.getAttribute("Slight-Mod");
                inputR[2] = (Double)inputF.getAttribute("Mod-Extens");
                inputR[3] = (Double)inputF.getAttribute("Ext-Comple");
                inputR[4] = (Double)inputF.getAttribute("Complete");
               
                /* Do the damage computation. */
                double funcResult[] = new double[5];
                funcResult = getBridgeFunctionality(inputR);
                Object[] origAttributes = inputF.getAttributes(null);
                
                List result = new LinkedList();
                for (Object object : origAttributes) {
                    result.add(object);
                }
                // Values are appended in Day0, Day1, Day3, Day7, Day30 order, matching the schema.
                // funcResult[j] came from table column j+2.
                for (double bf : funcResult) {
                    result.add(bf);
                }
                bridgeFunctionalityFC.add(bridgeFunctionalityFT.create(result.toArray()));
                monitor.worked(1);
            }
        } finally {
            // Closes the iterator in the finally block, so the collection's resources are released
            // even if the loop throws.
            bridgeFC.close(fi);
        }
        
        FeatureSource features = new CollectionDataStore(bridgeFunctionalityFC).getFeatureSource("BridgeFunctionalityContinuousResults");
        
        result = new FeatureDataset();
        result.setFeatureSource(features);
        result.setFeatureGeometryType(bridges.getFeatureGeometryType());
        // A null resultName falls back to the localized default name.
        result.setFriendlyName(resultName != null ? resultName : Messages.getString("ComputeBridgeFunctionality.defaultResultName"));
        result.setTypeId("ncsa.maeviz.schemas.bridgeFunctionalityResults.v1.0");
        result.applyMetadata(bridges.getMetadata());
        
        // The style is built from the finished dataset, so it comes after the feature source and
        // geometry type are set.
        result.setStyle(StyleProvider.createStyle(result));
    }
    
    /** Compute bridge functionality at various point of time. */
    public double[] getBridgeFunctionality(String damage){
        double[] funcResult = new double[5];
        int i = 0;
        // Any string that matches none of the labels, including "None", leaves i at 0 and reads
        // the first row. A null damage throws NullPointerException.
        if (damage.equals(SLIGHT)) i = 1;
        else if (damage.equals(MODERATE)) i = 2;
        else if (damage.equals(EXTENSIVE)) i = 3;
        else if (damage.equals(COMPLETE)) i = 4;
        
        for (int j = 0; j < funcResult.length; j++) {
            // Returns the raw table values for one damage state, with no weighting by probability.
            funcResult[j] = Double.parseDouble((String)functionality.getTableModel().getValueAt(i,j+2));
        }
        return funcResult;
    } 
    
    public double[] getBridgeFunctionality(Double[] damage){
        
        double[] funcResult = new double[5];
        // For each time column, damage-state probabilities are sorted into three groups. States
        // whose cell is exactly 100 count as complete, states whose cell is exactly 50 count as
        // damaged, and every other state counts as undamaged.
        for (int j = 0; j < funcResult.length; j++) {
            
            double completeBridges = 0.0;
            double damagedBridges = 0.0;
            double undamagedBridges = 0.0;
            
            for (int i = 0; i < 5; i++) {
                Double bridgeStatus = Double.parseDouble((String)functionality.getTableModel().getValueAt(i,j+2));
                // Comparing the boxed Double with an int unboxes it, so this is a numeric test. A
                // value such as "100.0" matches, but 99.9 does not.
                if (bridgeStatus == 100) {
                    //this bridge damage state has a 100% chance of failure
                    completeBridges += damage[i];
                } else if (bridgeStatus == 50) {
                    //this bridge damage state has a 50% chance of failure
                    damagedBridges += damage[i];
                }
            }
            
            // undamaged is derived rather than summed, so it is correct only if the damage
            // probabilities add up to 1.
            undamagedBridges = 1 - (completeBridges + damagedBridges);
            
            //calculate the functionality from complete, damaged, and undamaged
            funcResult[j] = (completeBridges + .5*damagedBridges + .01*undamagedBridges) * 100;
        }
        return funcResult;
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
     * @return Returns the functionality.
     */
    public TableDataset getFunctionality() {
        return functionality;
    }

    /**
     * @param functionality The functionality to set.
     */
    public void setFunctionality(TableDataset functionality) {
        this.functionality = functionality;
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
        // The map always has this one key, with a null value if no run has completed.
        rv.put(RESULT, result);
        return rv;
    }
}
