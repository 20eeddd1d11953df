package ncsa.maeviz.legacy.tasks;

import java.io.IOException;
import java.util.HashMap;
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
 * This task generates a feature collection describing the cost benefit ratio of 
 * a set of features based on their loss properties as a result of two similar
 * earthquake scenarios - one in which no retrofit has occurred and one in which
 * retrofit has occurred.  The benefit of any given set of identified retrofits
 * is computed as BRRI per BRC.  The greater the BRRI per BRC, the better the ratio,
 * while its lessening represents less of a benefit.
 *
 */
public class BuildingCostBenefitRatioTask implements Task {

    /**
     * Logger for this class
     */
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * result dataset name.
     */
    public static final String RESULT = "buildingCostBenefitRatioResult"; //NON-NLS

    /**
     * Task paramaterization parameter name.
     */
    public static final String KEY_RESULT_NAME = "resultName";//NON-NLS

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
    public static final String KEY_FIELD_LIST = "fieldlist";//NON-NLS

    /**
     * econLssPost desired result attribute name.
     */
    public static final String ECON_LOSS_POST = "econLssPst";//NON-NLS

    /**
     * econLssPre desired result attribute name.
     */
    public static final String ECON_LOSS_PRE = "econLssPre";//NON-NLS

    /**
     * Desired result attribute name for benefit.
     */
    public static final String BENEFIT = "benefit";//NON-NLS

    /** Retrofit Cost column header name original feature collection **/
    public static final String RETROCOST = "Cost";

    /** Original code column header name original feature collection **/
    public static final String OLD_CODE_COL = "Old Code";

    /** Retrofit code column header name original feature collection **/
    public static final String NEW_CODE_COL = "New Code";
    
    /**
     * Dataset containing losses as a result of some earthquake applied
     * to a region prior to a retrofit application.
     */
    private FeatureDataset lossPre;

    /**
     * Dataset containing losses as a result of some earthquake specification
     * applied to a region following retrofit application.
     */
    private FeatureDataset lossPost;

    /**
     * The field attributes in the model to compare.  The value is the sum
     * of all of these fields in each model.
     */
    private Map<String,String> selectedFields;

    /**
     * The desired result name.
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
        try {
            computeBenefitCostRatio(monitor);
        } catch (Exception e) {
            logger.error(e);
            throw new TaskException("Task failed", e);
        }
    }

    /**
     * Generates cost-benefit, and associated data for each site.  
     *
     * @throws Exception if exception is thrown
     * @param monitor Reports task's progress during execution
     */
    public void computeBenefitCostRatio(IProgressMonitor monitor)
        throws Exception {
        FeatureCollection fc;        

        // get the pre data
        fc = lossPre.getFeatureSource().getFeatures();
        // The pre-retrofit collection gives only the work total and the schema here. The loop
        // below iterates a freshly fetched collection.
        monitor.beginTask("Calculating Cost-Benefit ratios", fc.size());

        // get the pre schema
        FeatureType schemaPre = fc.getSchema();

        // map to hold the combined pre and post schema
        List<AttributeType> postList = new LinkedList<AttributeType>();

        // add all pre atttribute types to new list
        for (AttributeType at : schemaPre.getAttributeTypes()) {
            // Cost, Old Code, New Code and every selected loss field are dropped, because the
            // appended columns replace them. selectedFields must be set before execution.
            if (!isExcluded(at.getName())) {
                postList.add(at);
            }
        }

       // add original code col, retrofit code col and retrofit cost field types
        AttributeType oldCodeColName = AttributeTypeFactory.newAttributeType(OLD_CODE_COL, String.class);
        AttributeType newCodeColname = AttributeTypeFactory.newAttributeType(NEW_CODE_COL, String.class);
        AttributeType rCost          = AttributeTypeFactory.newAttributeType(RETROCOST, Double.class);

        // add result propertites
        AttributeType preLoss        = AttributeTypeFactory.newAttributeType(ECON_LOSS_PRE, Double.class);
        AttributeType postLoss       = AttributeTypeFactory.newAttributeType(ECON_LOSS_POST, Double.class);
        AttributeType benefit        = AttributeTypeFactory.newAttributeType(BENEFIT,Double.class);
        // This order must match the values appended per feature: old code, new code, cost, pre
        // loss, post loss, benefit.
        postList.add(oldCodeColName);
        postList.add(newCodeColname);
        postList.add(rCost);
        postList.add(preLoss);
        postList.add(postLoss);
        postList.add(benefit);

        // build the new feature type
        DefaultFeatureType resultType = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(
                postList.toArray(new AttributeType[postList.size()]),
                "buildingCostBenefitRatio");    //NON-NLS

        // get the post losses
        Map<String,Feature> posts = getPostLossMap();

        // Assume all possible model types that can read this feature will be using FeatureId
        int idIndex = -1;
        FeatureCollection preFeatures = lossPre.getFeatureSource().getFeatures();
        FeatureIterator iter = preFeatures.features();
        FeatureCollection newFeatures = FeatureCollections.newCollection();

        try {
        while (iter.hasNext()) {
            Feature f = iter.next();

            if (idIndex == -1) {
                // The index is taken from the first feature and reused, so all pre-retrofit
                // features must share one attribute layout.
                idIndex = f.getFeatureType().find("FeatureId");
            }
            // get the related feature in the post, so both features represent one site

            Feature postFeature = posts.get((String)f.getAttribute(idIndex));

            // compute abritrary loss measure
            double preLossVal  = getLossValue(f);
            double postLossVal = getLossValue(postFeature);

            // collect cost
            double cost        = getCost(postFeature);

            // compute benefit
            double benefitVal  = getCostBenefit(preLossVal, postLossVal, cost);

            // generate feature
            Object[] objs = f.getAttributes(null);
            List<Object> objList = new LinkedList<Object>();

            // Skips exactly the attributes that were excluded from the schema, so the values stay
            // aligned with resultType.
            for (int i=0; i < objs.length; i++) {
                if ((isExcluded(f.getFeatureType().getAttributeType(i).getName()))) {
                    continue;
                }
                objList.add(objs[i]);
            }

            objList.add(f.getAttribute(f.getFeatureType().find(OLD_CODE_COL)));
            // The index is found in the post-retrofit feature's own type.
            objList.add(postFeature.getAttribute(postFeature.getFeatureType().find(NEW_CODE_COL)));
            objList.add(cost);
            objList.add(preLossVal);
            objList.add(postLossVal);
            objList.add(benefitVal);

            Feature nf = resultType.create(objList.toArray());
            newFeatures.add(nf);

            monitor.worked(1);
        }
        } finally {
            preFeatures.close(iter);
        }

        FeatureSource fs = new CollectionDataStore(newFeatures).
            getFeatureSource("buildingCostBenefitRatio");    //NON-NLS

        result = new FeatureDataset();
        result.setFeatureSource(fs);
        // The geometry type comes from the post-retrofit dataset even though the features are
        // copied from the pre-retrofit one.
        result.setFeatureGeometryType(lossPost.getFeatureGeometryType());

        // name the resulting dataset
        result.setFriendlyName(resultName != null ? resultName :
            "Building Retrofit Cost Estimation");
        result.setTypeId("ncsa.maeviz.schemas.buildingCostBenefitResult.v1.0");
        result.setStyle(StyleProvider.createStyle(result));
    }

    /**
     * A filter on whether the field is explicitly included in the
     * source data.  exclusions are those fields not determined by
     * a loss model or defined by the user because they are generated 
     * elsewhere (i.e. by the retrofit cost dataset).
     * 
     * @param field The field name to verify
     *
     * @return true if this field is explicitly excluded
     */
    private boolean isExcluded(String field) {
        boolean ret = false;

        // Although RETROCOST might be explicitly defined for the purposes
        // of calculating cost benefit ratios, it is not relevant to capture
        // as a loss model field
        if (field.equals(RETROCOST) || 
            field.equals(OLD_CODE_COL) || 
            field.equals(NEW_CODE_COL)) {
            ret = true;
        } else {
            // Only the keys of selectedFields are consulted. Their values are never read.
            for (String fieldName : selectedFields.keySet()) {
                if (field.equals(fieldName)) {
                    ret = true;
                    break;
                }
            }
        }

       return ret;
    }

    /**
     * Will generate a new attribute that qualifies costs as benficial or
     * detrimental.  The greater the BRRI per BRC (less BRC per BRRI), the better
     * the ratio.  If there's no BRC, the ratio is defined as 1.
     *
     * @param p The pre-retrofit features loss measure
     * @param q The post-retrofit features loss measure
     * @param c Retrofit cost
     *
     * @return Retrofit cost per benefit ratio (cost benefit ratio)
     */
    private double getCostBenefit(double p, double q, double c) {

        double cbRatio;

        // Worked example: p 5000, q 2000, c 1500 gives 3000 / 1500 = 2.0. The result is negative
        // when the post loss exceeds the pre loss.
        double ldiff = (p-q);

        if (c == 0) {
            // A zero cost always gives 1, whatever the loss difference.
            cbRatio = 1;
        } else {
            cbRatio = ldiff/c;
        }

        return cbRatio;
    }

    /**
     * Gathers the cost to retrofit the structure represented by the feature
     * 
     * @param f Retrofitted structure containing the fields for cost
     * and the calculation.
     *
     * @return the retrofit cost
     */
    private double getCost(Feature f) {
        // The Cost attribute must hold a non-null Double, because the cast accepts no other
        // numeric type.
        return (Double)f.getAttribute(f.getFeatureType().find(RETROCOST));
    }

    /**
     * Gets the loss value based on the loss fields specified
     * by the user.
     * 
     * @param f The feature whose loss fields are summed
     * 
     * @return The loss value used to calculate the ratio
     */
    private double getLossValue(Feature f) {
        double tloss = 0;

        for (String fname : selectedFields.keySet()) {
            // Integer and Double values are added directly and anything else is parsed from its
            // string form. For example, 100 and "25.5" sum to 125.5.
            Object obj = f.getAttribute(f.getFeatureType().find(fname));

            if (obj instanceof Integer) {
                tloss += (Integer)obj;
            } else if (obj instanceof Double) {
                tloss += (Double)obj;
            } else {
                try {
                    tloss += Double.parseDouble(obj.toString());
                } catch (NumberFormatException e) {
                    // An unparseable value is logged and adds nothing to the sum.
                    logger.error(e);
                }
            }
        }

        return tloss;
    }

    
    /**
     * Generate HashMap containing all post retrofit losses.  Since this
     * needs to be collected per site, or structure, the map needs a 
     * site id.  We'll assume that all features will use "FeatureId".
     * 
     * @return Map of site id to pre-generated retrofit loss model data.
     */

    private Map<String,Feature> getPostLossMap() {

        Map<String,Feature> postLoss = new HashMap<String,Feature>();

        // get the post-retrofit features
        FeatureIterator iter = null;
        try {
            iter = lossPost.getFeatureSource().getFeatures().features();
        } catch (IOException e) {
            logger.error(e);
            throw new IllegalStateException(e);
        }

        // get post losses
        int featureIdIndex = -1;

        while (iter.hasNext()) {
            Feature f = iter.next();

            if (featureIdIndex == -1) {
                // The index is taken from the first post-retrofit feature and reused for all of
                // them.
                featureIdIndex = f.getFeatureType().find("FeatureId");
            }

            // put post loss in map keyed by feature id
            postLoss.put((String)f.getAttribute(featureIdIndex), f);
        }

        // close the iterator
        try {
            // The iterator is closed through a freshly fetched collection of the same source.
            lossPost.getFeatureSource().getFeatures().close(iter);
        } catch (IOException e) {
            logger.error(e);
        }

        return postLoss;
    }

    /**
     * Get the incoming pre-retrofit loss values
     *
     * @return the pre-retrofit loss dataset
     */
    public FeatureDataset getLossPre() {
        return lossPre;
    }

    /**
     * Set the incoming pre-retrofit loss values
     *
     * @param lossPre the pre-retrofit loss dataset
     */
    public void setLossPre(FeatureDataset lossPre) {
        this.lossPre = lossPre;
    }

    /**
     * Get incoming post-retrofit cost data
     *
     * @return the lossPost
     */
    public FeatureDataset getLossPost() {
        return lossPost;
    }

    /**
     * Set incoming post-retrofit cost data
     *
     * @param lossPost the lossPost to set
     */
    public void setLossPost(FeatureDataset lossPost) {
        this.lossPost = lossPost;
    }

    /**
     * Get the resulting task name
     *
     * @return the resultName
     */
    public String getResultName() {
        return resultName;
    }


    /**
     * Set the resulting task name
     *
     * @param resultName the resultName to set
     */
    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    /**
     * Set the input pre-retrofit loss fields that are to be included
     * in the cost calculation
     *
     * @param selectedFields The loss model fields to be summed
     */
    public void setSelectedFields(Map<String, String> selectedFields) {
        this.selectedFields = selectedFields;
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
