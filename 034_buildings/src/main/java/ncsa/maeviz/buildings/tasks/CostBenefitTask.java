package ncsa.maeviz.buildings.tasks;

import java.io.IOException;
import java.util.List;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.util.FeatureUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

/**
 * Task for computing cost benefit of retrofits
 * @category Buildings
 */
public class CostBenefitTask extends SimpleFeatureTask {

	/**
	 * Names of loss columns summed on both sides. Each must exist in the post-retrofit dataset and
	 * hold a Double, because a null value fails when it is unboxed into the sum.
	 */
	private List<String> lossFieldList;
	private FeatureDataset postRetrofitLoss;
	private String feature_guid;
	private double cost_diff;
	private double loss_diff;
	private double benefit;
	
	/**
	 * @see ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask#preProcess()
	 */
	@Override
	protected void preProcess() throws ScriptExecutionException {
		cost_diff = 0.0;
		loss_diff = 0.0;
		benefit = 0.0;
		int col = this.feature.getFeatureType().find("guid");
		if(col==-1) {
			error("The feature does not contain a GUID: "+this.feature.toString(), null);
		}
		// The bldg_id column takes priority over guid when present. findFeature applies the same
		// rule, so both datasets must be keyed the same way or no match is found.
		if(FeatureUtils.findColumn(feature, "bldg_id") != -1)
			feature_guid = FeatureUtils.getFieldValue(feature, "bldg_id");
		else 
			feature_guid = (String) feature.getAttribute(col);
	}

	/**
	 * @see ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask#handleFeature(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void handleFeature(IProgressMonitor monitor)
			throws ScriptExecutionException {
		Feature retrofit_f = findFeature(feature_guid);
		if(retrofit_f != null) {
			double pre_loss = getPreLoss();
			double post_loss = getPostLoss(retrofit_f);
			// The cost attribute must be a Double. A null or other type fails here before any
			// result is written.
			cost_diff = (Double) retrofit_f.getAttribute(retrofit_f.getFeatureType().find("cost"));
			// Positive means the retrofit lowered the summed loss.
			loss_diff = pre_loss - post_loss;
			// A cost of zero or less gives benefit 1.0 rather than dividing. For example,
			// loss_diff 500 and cost 250 give benefit 2.0.
			if(cost_diff>0)
				benefit = loss_diff/cost_diff;
			else
				benefit = 1.0;
		}
		else {
			warning("Could not find a feature to match GUID = "+feature_guid+", setting benefit to 0.0");
		}
		this.resultMap.put("cost_diff", cost_diff);
		this.resultMap.put("loss_diff", loss_diff);
		this.resultMap.put("benefit", benefit);
	}
	
	/**
	 * Method to get the total pre-retrofit loss
	 * @return the pre-retrofit loss
	 */
	private double getPreLoss() {
		double loss = 0.0;
		for(String col: lossFieldList) {
			int idx = feature.getFeatureType().find(col);
			loss += (Double)feature.getAttribute(idx);
		}
		return loss;
	}
	
	/**
	 * Method to get the post-retrofit loss
	 * @param post_f the post-retrofit feature
	 * @return the post-retrofit loss
	 * @throws ScriptExecutionException if the datasets don't contain the same columns
	 */
	private double getPostLoss(Feature post_f) throws ScriptExecutionException {
		double loss = 0.0;
		for(String col: lossFieldList) {
			int idx = post_f.getFeatureType().find(col);
			// Only the post-retrofit side is checked for missing columns.
			if(idx==-1) {
				throw new ScriptExecutionException("The post loss dataset does not contain the same columns as the pre loss dataset.");
			}
			loss += (Double)post_f.getAttribute(idx);
		}
		return loss;
	}
	
	/**
	 * Method for getting a feature that matches a GUID
	 * @param guid the GUID to find
	 * @return the feature matching the given GUID
	 */
	private Feature findFeature(String guid) {
		Feature target_f = null;
		try {
			FeatureCollection features = postRetrofitLoss.getFeatures();
			FeatureIterator i = features.features();
			try {
			boolean found = false;
			// Linear scan for each building that stops at the first match, so a later duplicate id
			// is never used.
			while(i.hasNext() && !found) {
				Feature f = null;
				f = i.next();
				String f_guid = null;
				if(FeatureUtils.findColumn(f, "bldg_id") != -1)
					f_guid = FeatureUtils.getFieldValue(f, "bldg_id");
				else 
					f_guid = (String)f.getAttribute(f.getFeatureType().find("guid"));
				// A feature whose id attribute is null throws here.
				if(f_guid.equals(guid)) {
					found = true;
					target_f = f;
				}
			}
			} finally {
				features.close(i);
			}
		} catch (IOException e) {
			error("Error getting feature collection.", e);
		}
		// Null when no feature matches or the collection could not be read.
		return target_f;
	}
	
	/**
	 * Setter for the loss field list
	 * @param lossFieldList the list of loss field names
	 */
	public void setLossFieldList(List<String> lossFieldList) {
		this.lossFieldList = lossFieldList;
	}
	
	/**
	 * Setter for the post-retrofit loss dataset
	 * @param post_loss_ds the post-retrofit loss dataset
	 */
	public void setBuildingPostRetrofitLossDataset(FeatureDataset post_loss_ds) {
		this.postRetrofitLoss = post_loss_ds;
	}
}
