package ncsa.maeviz.legacy.tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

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
 * Generates a feature dataset representing the cost benefit ratios for each
 * individual bridge in a structural damage study. It combines the results of 
 * PreRetrofitLoss, PostRetrofitLoss and RetrofitCost. Assumes that this 
 * information is completely consistent across the sites represented in all
 * inputs.
 *
 */
public class BridgeRetrofitCostBenefitRatioTask implements Task {

    /**
     * Logger for this class
     */
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Desired result attribute name for benefit.
     */
    public static final String BENEFIT = "benefit";//NON-NLS

    /**
     * econLssPost desired result attribute name.
     */
    public static final String ECON_LOSS_POST = "econLssPst";//NON-NLS

    /**
     * econLssPre desired result attribute name.
     */
    public static final String ECON_LOSS_PRE = "econLssPre";//NON-NLS

    /**
     * retroftCst desired result attribute name.
     */
    public static final String RETROFIT_COST = "retroftCst";//NON-NLS

    /**
     * Task paramaterization parameter name.
     */
    public static final String KEY_LOSS_PRE = "lossPre";//NON-NLS

    /**
     * Task paramaterization parameter name.
     */
    public static final String KEY_LOSS_POST = "lossPost";//NON-NLS

    /**
     * Task paramaterization parameter name.
     */
    public static final String KEY_BRIDGE_RETROFIT_COST = "bridgeRetrofitCostData"; //NON-NLS

    /**
     * Task result name.
     */
    public static final String RESULT = "bridgeRetrofitCostBenefitResult";//NON-NLS

    /**
     * Task result friendly name.
     */
    public static final String KEY_RESULT_NAME = "resultName";                          //NON-NLS

    /**
     * Dataset containing losses as a result of some earthquake specification
     * which did not involve retrofitting.
     */
    private FeatureDataset lossPre;

    /**
     * Dataset containing losses as a result of some earthquake specification
     * which DID involve retrofitting.
     */
    private FeatureDataset lossPost;
    
    /**
     * Data relating retrofit costs in dollars to per square foot of a particular
     * bridge dimension.
     */
    private TableDataset bridgeRetrofitCostData;

    /**
     * Name of this dataset after task execution.
     */
    private String resultName;

    /**
     * Mapping of site ID to bridge PreRetrofit feature.
     */
    private Map<String, Feature> lossPreMap  = null;

    /**
     * Mapping of site ID to retrofit cost data row.
     */
    private Map<String, Vector> costMap      = null;

    /**
     * The resulting feature dataset.
     */
    private FeatureDataset result;


   /* (non-Javadoc)
    * @see ncsa.gis.types.Task#execute(org.eclipse.core.runtime.IProgressMonitor)
    */
    public void execute(IProgressMonitor monitor) throws TaskException {
        // Exceptions from the computation are logged and passed on to the caller, so a failed
        // run is reported as a failure.
        try {
            computeBridgeRetrofitCostBenefitRatio(monitor);
        } catch (Exception e) {
            logger.error(e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Generates cost-benefit, and associated data, for each bridge in the input
     *
     * @throws Exception if exception is thrown
     * @param monitor Reports task's progress during execution
     */
    public void computeBridgeRetrofitCostBenefitRatio(IProgressMonitor monitor)
    throws Exception {

        // Post-retrofit features drive the output: each one yields one result feature, and its
        // pre-retrofit loss and retrofit cost are looked up by its FeatureId.
        FeatureCollection fc = lossPost.getFeatureSource().getFeatures();

        // Total work is the feature count, matched by one worked(1) per feature in the loop below.
        monitor.beginTask("Calculating Cost-Benefit ratios", fc.size());

        // create the new schema by adding the prelosses and post losses and
        // the retrofit cost and the cost beneift ratio

        FeatureType schema = fc.getSchema();
        // The result schema is every post-retrofit attribute in its original order, followed by
        // the four computed attributes.
        List attList = new LinkedList();

        AttributeType[] types = schema.getAttributeTypes();

        for (AttributeType at : types) {
            attList.add(at);
        }
        
        AttributeType rCost  = AttributeTypeFactory.newAttributeType(RETROFIT_COST, Double.class);
        AttributeType preL   = AttributeTypeFactory.newAttributeType(ECON_LOSS_PRE, Double.class);
        AttributeType postL  = AttributeTypeFactory.newAttributeType(ECON_LOSS_POST, Double.class);
        AttributeType benefit= AttributeTypeFactory.newAttributeType(BENEFIT,Double.class);

        // This order must match the values appended per feature: cost, pre loss, post loss,
        // benefit.
        attList.add(rCost);
        attList.add(preL);
        attList.add(postL);
        attList.add(benefit);

        DefaultFeatureType resultType = (DefaultFeatureType)
            FeatureTypeBuilder.newFeatureType(
            (AttributeType[]) attList.toArray(new AttributeType[attList.size()]),
            "bridgeRepairCostResults");    //NON-NLS

        FeatureIterator iter = fc.features();
        
        FeatureCollection newFeatures = FeatureCollections.newCollection();

        try {
        	while (iter.hasNext()) {
        		Feature f = iter.next();
        		// The first call builds lossPreMap and the first cost lookup builds costMap. Both
        		// stay in fields and the setters do not clear them, so a later run on the same
        		// instance reuses the old maps.
        		Double preLoss = getOriginalLoss(f);
        		Double postLoss = getNewLoss(f);
        		Double cost = getRetrofitCost(f);
        		// Worked example: pre 1000, post 400, cost 200 gives (1000 - 400) / 200 = 3.0.
        		// With a zero cost the raw difference is kept, except that equal losses give 1.0.
        		double benefitDbl = preLoss - postLoss;
        		Double benefitVal = benefitDbl;
        		if (cost != 0) {
        			benefitVal = benefitDbl / cost;
        		} else if (benefitDbl == 0) {
        			benefitVal = 1.0;
        		}
        		// create a feature
        		Object[] objs = f.getAttributes(null);
        		// Copies the original attribute values first so they line up with the copied
        		// attribute types in resultType.
        		List objList = new LinkedList();
        		for (Object o : objs) {
        			objList.add(o);
        		}
        		objList.add(cost);
        		objList.add(preLoss);
        		objList.add(postLoss);
        		objList.add(benefitVal);
        		// The value count and order must match resultType exactly: original attributes,
        		// then the four computed values.
        		Feature nf = resultType.create(objList.toArray());
        		newFeatures.add(nf);
        		monitor.worked(1);
        	}
        } catch (Exception e) {
            // An exception ends the loop at the current feature and is passed on, so no dataset
            // is built from the features collected so far.
            logger.error(e);
            throw e;
        }finally{
            fc.close(iter);
        }
        
        // Uses the same type name that was given to resultType.
        FeatureSource fs = new CollectionDataStore(newFeatures)
            .getFeatureSource("bridgeRepairCostResults");    //NON-NLS

        result = new FeatureDataset();
        result.setFeatureSource(fs);
        // Result features are copies of post-retrofit features, so they keep that dataset's
        // geometry type.
        result.setFeatureGeometryType(lossPost.getFeatureGeometryType());
        
        // name the resulting dataset
        result.setFriendlyName(resultName != null ? resultName :
            Messages.getString("BridgeRetrofitCostBenefitRatioTask.costEstimationResult"));
        result.setTypeId("ncsa.maeviz.schemas.bridgeRetrofitCostBenefitResult.v1.0");    //NON-NLS
        result.setStyle(StyleProvider.createStyle(result));
    }

    /**
     * Get the cost to retrofit a bridge
     *
     * @param f the bridge feature 
     * @return the cost
     */
    private Double getRetrofitCost(Feature f) {

        if (costMap == null) {
            generateCostMap();
        }

        // Post-retrofit features must carry a FeatureId attribute, and its string form is the key
        // into the cost table.
        Object obj = f.getAttribute("FeatureId");             //NON-NLS

        // Every FeatureId needs a row in the cost table; otherwise the next line throws and the
        // loop stops at this feature.
        Vector cost = costMap.get(obj.toString());

        // The cost column is located by its header "Cost", not by position.
        Object c = cost.get(bridgeRetrofitCostData.getTableModel().findColumn("Cost"));

        // The cell is parsed from its string form, so numeric cells and numeric text both work.
        return Double.parseDouble(c.toString());
    }

    /**
     * Generate a map of retrofit costs for each bridge
     */
    private void generateCostMap() {
        // Keys are the string form of column 0. When ids are duplicated, the last row wins.
        costMap = new HashMap<String, Vector>();

        for (Vector v : (Vector<Vector>) bridgeRetrofitCostData.getTableModel().getDataVector()) {
            Object id = v.get(0);           // assume at index 0 we have id
            costMap.put(id.toString(), v);
        }
    }

    /**
     * Get the post-retrofit loss
     *
     * @param f The feature
     * @return the new loss
     */
    private Double getNewLoss(Feature f) {
    	String repair = "RepairCost";
    	// The post-retrofit loss is the RepairCost attribute of the post-retrofit feature itself.
    	return Double.parseDouble(f.getAttribute(repair).toString());
    }

    /**
     * Get the original loss before retrofit
     *
     * @param f the feature
     * @return the loss amount
     */
    private Double getOriginalLoss(Feature f) {
    	String repair = "RepairCost";
        if (lossPreMap == null) {
            try {
                generateLossPreMap();
            } catch (IOException e) {
                // The error is only logged here, and the lookup below still runs.
                logger.error("Could not read features from pre-retrofit loss", e); //NON-NLS
            }
        }
        Object objIdLossPre = f.getAttribute("FeatureId");

        // Every post-retrofit FeatureId must also exist in the pre-retrofit dataset.
        Feature prior = lossPreMap.get(objIdLossPre.toString());

        return Double.parseDouble(prior.getAttribute(repair).toString());

    }

    /**
     * Maps each site id to its pre-retrofit loss feature
     */
    private void generateLossPreMap() throws IOException {
        FeatureCollection prefc = lossPre.getFeatureSource().getFeatures();
        FeatureIterator prefiter = prefc.features();

        // Keyed by the string form of FeatureId. When ids are duplicated, the last feature wins.
        lossPreMap = new HashMap<String,Feature>();

        try {
            while (prefiter.hasNext()) {
                Feature preFeature = prefiter.next();

                Object objIdLossPre = preFeature.getAttribute("FeatureId");

                lossPreMap.put(objIdLossPre.toString(), preFeature);
            }
        } finally {
            prefc.close(prefiter);
        }
    }

    /**
     * Get the incoming loss values
     *
     * @return the pre-retrofit loss dataset
     */
    public FeatureDataset getLossPre() {
        return lossPre;
    }

    /**
     * Set the incoming loss values
     *
     * @param lossPre the pre-retrofit loss dataset
     */
    public void setLossPre(FeatureDataset lossPre) {
        this.lossPre = lossPre;
    }

    /**
     * Access the incoming retrofit data
     *
     * @return the lossPost
     */
    public FeatureDataset getLossPost() {
        return lossPost;
    }

    /**
     * Access the incoming retrofit data
     *
     * @param lossPost the lossPost to set
     */
    public void setLossPost(FeatureDataset lossPost) {
        this.lossPost = lossPost;
    }

    /**
     * Access the  bridge retrofit cost estimate details
     * data
     *
     * @return the bridgeRetrofitCostData
     */
    public TableDataset getBridgeRetrofitCostData() {
        return bridgeRetrofitCostData;
    }

    /**
     * Set the bridge retrofit cost estimate details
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
     * Get the task result
     *
     * @return task result
     */
    public Map<String, Dataset> getResults() {
        Map<String, Dataset> map = new HashMap<String, Dataset>();
        // The same dataset is published under both the friendly-name key and the result key.
        map.put(KEY_RESULT_NAME, result);
        map.put(RESULT, result);
        return map;
    }

}
