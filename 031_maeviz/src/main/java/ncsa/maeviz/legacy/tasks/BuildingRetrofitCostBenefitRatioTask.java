/*
 * Computes, for each building, the benefit of a retrofit relative to its cost by comparing the
 * loss before and after retrofit. The post-retrofit features drive the loop. Each one is matched
 * by its FeatureId attribute to a pre-retrofit feature and to a row of the retrofit cost table;
 * both lookups use maps that are built on first use and then kept for the life of the task. Each
 * output feature is the post-retrofit feature plus the retrofit cost, pre-loss, post-loss and
 * ratio, returned as an in-memory feature dataset from getResults. lossPre, lossPost and the cost
 * table must be set before execute.
 */
package ncsa.maeviz.legacy.tasks;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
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
 * Task class for computing retrofit cost-benefit ratios
 *
 */
public class BuildingRetrofitCostBenefitRatioTask implements Task {
	
	private final Logger logger = Logger.getLogger(this.getClass());

	/*
	 * property name used for the result set
	 */
	public static final String BENEFIT ="benefit";
	public static final String ECON_LOSS_POST = "econLssPst";
	public static final String ECON_LOSS_PRE = "econLssPre";
	public static final String RETROFIT_COST = "retroftCst";


	public static final String KEY_LOSS_PRE = "lossPre";
	public static final String KEY_LOSS_POST = "lossPost";
	public static final String KEY_BUILDING_RETROFIT_COST = "buildingRetrofitCostData";
	public static final String KEY_RESULT_NAME = "resultName";
	
	// Inputs
	private FeatureDataset lossPre;
	private FeatureDataset lossPost;
	private TableDataset buildingRetrofitCostData;
	private String resultName;
	
	/**
	 * Pre-retrofit features keyed by the string form of FeatureId. It is filled on the first
	 * getOriginalLoss call and is not rebuilt afterwards, so a later execute on the same instance
	 * reuses these entries.
	 */
	private Map<String, Feature> lossPreMap = null;
	/**
	 * Cost table rows keyed by the string form of their first column; generateCostMap fills it
	 * once, on first use.
	 */
	private Map<String, Vector> costMap = null;
	
	// Results
	private FeatureDataset result;
	
	public BuildingRetrofitCostBenefitRatioTask() {
		
	}

	/**
	 * Any exception from the computation is logged and rethrown as an unchecked exception. In that
	 * case result keeps whatever value it had before.
	 */
	public void execute(
			IProgressMonitor monitor)
			throws TaskException {
		try {
			this.computeBuildingRetrofitCostBenefitRatio(monitor);
		}
		catch(Exception e) {
			logger.error(e);
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * Does the work for execute and passes its checked exceptions on unchanged, so it can also be
	 * called directly once the inputs are set.
	 */
	public void computeBuildingRetrofitCostBenefitRatio(
					IProgressMonitor monitor)
					throws Exception{
		FeatureCollection features = lossPost.getFeatureSource().getFeatures();
		monitor.beginTask("Calculating Cost-Benefit ratios", features.size());
		FeatureType type = features.getSchema();
				
		List resultAttributeTypes = new LinkedList();
		for (AttributeType attr : type.getAttributeTypes()) {
			resultAttributeTypes.add(attr);
		}
		
		AttributeType retroftCstAttr = AttributeTypeFactory.newAttributeType(RETROFIT_COST, Double.class);
		AttributeType econLossPreAttr = AttributeTypeFactory.newAttributeType(ECON_LOSS_PRE, Double.class);
		AttributeType econLossPstAttr = AttributeTypeFactory.newAttributeType(ECON_LOSS_POST, Double.class);
		// The four new columns follow the original ones in this order, and the values appended for
		// each feature must follow the same order.
		AttributeType benefitAttr = AttributeTypeFactory.newAttributeType(BENEFIT, Double.class);
		
		resultAttributeTypes.add(retroftCstAttr);
		resultAttributeTypes.add(econLossPreAttr);
		resultAttributeTypes.add(econLossPstAttr);
		resultAttributeTypes.add(benefitAttr);
		
		// This schema id must match the one passed to getFeatureSource after the loop.
		DefaultFeatureType ft = (DefaultFeatureType) FeatureTypeBuilder.newFeatureType(
	                (AttributeType[]) resultAttributeTypes.toArray(new AttributeType[resultAttributeTypes.size()]), "buildingRepairCostResults");

		FeatureIterator iterator = features.features();
		FeatureCollection resultFeatureCollection = FeatureCollections.newCollection();
		
		try {
			while(iterator.hasNext()) {
				Feature inFeature = iterator.next();
				
				Double econLossPre = getOriginalLoss(inFeature);
				Double econLossPst = getNewLoss(inFeature);
				Double retroftCst = getRetrofitCost(inFeature);
				
				// The ratio is the loss reduction divided by the retrofit cost; for example, a
				// pre-loss of 1000, a post-loss of 400 and a cost of 200 give 3.0.
				double diff = econLossPre - econLossPst;
				Double cstBenefitRatio = diff;

				// With zero cost the ratio is the raw difference, for example 600. The one
				// exception is a zero difference with zero cost, which yields 1.0.
				if(retroftCst != 0) {
					cstBenefitRatio = diff / retroftCst;
				} 
				else if (cstBenefitRatio == 0){
					cstBenefitRatio = 1.0;
				}
				
			
				Object[] oldAttributes = inFeature.getAttributes(null);
				List attributes = new LinkedList();
				attributes.addAll(Arrays.asList(oldAttributes));
				attributes.add(retroftCst);
				attributes.add(econLossPre);
				attributes.add(econLossPst);
				attributes.add(cstBenefitRatio);
				
				Feature newFeature = ft.create(attributes.toArray());
				resultFeatureCollection.add(newFeature);	
				monitor.worked(1);
			}
		}
		catch(Exception e) {
			logger.error(e);
			throw e;
		}
		finally {
			features.close(iterator);
		}
		
		CollectionDataStore dataStore = new CollectionDataStore(resultFeatureCollection);
		FeatureSource fSource = dataStore.getFeatureSource("buildingRepairCostResults");
		
		// put together the dataset
		result = new FeatureDataset();
		result.setFeatureSource(fSource);
		result.setFeatureGeometryType(lossPost.getFeatureGeometryType());
		if(resultName != null ) {
			result.setFriendlyName(resultName);
		}
		else {
			result.setFriendlyName("Building Retrofit Cost Estimation");
		}
		result.setTypeId("ncsa.maeviz.schemas.buildingRetrofitCostBenefitResult.v1.0");
		result.setStyle(StyleProvider.createStyle(result));
	}

	/**
	 * The dataset is stored under the KEY_RESULT_NAME constant, not under the caller's result
	 * name, and it is null before a successful run.
	 */
	public Map<String, Dataset> getResults() {
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		results.put(KEY_RESULT_NAME, result);
		return results;
	}
	
	/**
	 * Finds the cost row by the feature's FeatureId and reads the column headed Cost from it. The
	 * row comes straight from the table's data vector, so the index from findColumn lines up with
	 * it.
	 */
	private Double getRetrofitCost(Feature feature){
		if(costMap == null){
			generateCostMap();
		}
		Object id = feature.getAttribute("FeatureId");
		
		Vector costs =  costMap.get(id.toString());
		return Double.parseDouble(costs.get(buildingRetrofitCostData.getTableModel().findColumn("Cost")).toString());
	}
	
	/**
	 * When two rows share an id, the later row replaces the earlier one.
	 */
	private void generateCostMap(){
		costMap = new HashMap<String, Vector>();
		Vector data = buildingRetrofitCostData.getTableModel().getDataVector();
		for(Iterator iter = data.iterator(); iter.hasNext();){
			Vector row = (Vector)iter.next();
			Object id = row.get(0);
			logger.debug(id);
			costMap.put(id.toString(), row);
		}
	}
	
	/**
	 * Prefers TotLoss and falls back to RepairCost, the column name that BuildingRepairCostTask
	 * appends, so either kind of loss dataset can serve as input.
	 */
	private Double getNewLoss(Feature feature){
		Object econLossPost = feature.getAttribute("TotLoss");
		if(econLossPost == null){
			econLossPost = feature.getAttribute("RepairCost");
		}
		return Double.parseDouble(econLossPost.toString());
	}
	
	private Double getOriginalLoss(Feature feature){
		if(lossPreMap == null){
			// A read failure is logged here rather than thrown.
			try {
				generateLossPreMap();
			} catch (IOException e) {
				logger.error("Could not read features from pre-retrofit loss", e);
			}
		}
		Object id = feature.getAttribute("FeatureId");
		Feature preLossFeature = lossPreMap.get(id.toString());
		// Uses the same TotLoss-then-RepairCost fallback as getNewLoss.
		Object econLossPre = preLossFeature.getAttribute("TotLoss");
		if(econLossPre == null){
			econLossPre = preLossFeature.getAttribute("RepairCost");
		}
		return Double.parseDouble(econLossPre.toString());
	}
	
	/**
	 * When FeatureId values repeat, the last feature read is kept.
	 */
	private void generateLossPreMap() throws IOException{
		FeatureCollection preFeatures = lossPre.getFeatureSource().getFeatures();
		FeatureIterator iterator = preFeatures.features();
		lossPreMap = new HashMap<String, Feature>();
		try {
			while(iterator.hasNext()){
				Feature f = iterator.next();
				Object id = f.getAttribute("FeatureId");
				lossPreMap.put(id.toString(), f);
			}
		}
		finally {
			preFeatures.close(iterator);
		}
	}

	public FeatureDataset getLossPre() {
		return lossPre;
	}

	public void setLossPre(FeatureDataset lossPre) {
		this.lossPre = lossPre;
	}

	public FeatureDataset getLossPost() {
		return lossPost;
	}

	public void setLossPost(FeatureDataset lossPost) {
		this.lossPost = lossPost;
	}

	public TableDataset getBuildingRetrofitCostData() {
		return buildingRetrofitCostData;
	}

	public void setBuildingRetrofitCostData(TableDataset buildingRetrofitCostData) {
		this.buildingRetrofitCostData = buildingRetrofitCostData;
	}

	public String getResultName() {
		return resultName;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
	
	
}
