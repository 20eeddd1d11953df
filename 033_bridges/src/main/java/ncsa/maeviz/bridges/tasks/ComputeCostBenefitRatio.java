/*
 * Computes a benefit ratio for retrofitting each bridge. It looks up the post-retrofit feature
 * that has the same guid in the dataset given to setBridgePostRetrofitLossDataset. It then sums
 * the fields named by setLossFieldList on both features and divides the loss reduction by the post
 * feature's retro_cost. Results go to resultMap as benefit, cost_diff and loss_diff. When no match
 * is found, a warning is logged and the three fields are written as they stand.
 */
package ncsa.maeviz.bridges.tasks;

import java.io.IOException;
import java.util.List;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

public class ComputeCostBenefitRatio extends SimpleFeatureTask {

	private FeatureDataset postRetrofitLoss;

	private List<String> lossFieldList;
	private double loss_diff;
	private double cost_diff; // this is the cost of retrofit
	private double benefit;

	/**
	 * Read in preProcess and used by handleFeature to look up the matching post-retrofit feature.
	 */
	private String feature_guid;

	protected void preProcess() throws ScriptExecutionException {
		loss_diff = 0.0;
		cost_diff = 0.0;
		benefit = 0.0;
		// A feature type without a guid attribute aborts processing with ScriptExecutionException.
		int guidIndex = feature.getFeatureType().find("guid");
		if (guidIndex == -1) {
			throw new ScriptExecutionException("Feature does not contain GUID field.");
		}
		feature_guid = (String) feature.getAttribute(guidIndex);
	}

	protected void handleFeature(IProgressMonitor monitor) throws ScriptExecutionException {

		// This local shadows the inherited field. getPreLoss reads the input feature, while
		// getPostLoss and retro_cost read the matched one.
		Feature feature = findFeature(feature_guid);
		
		if (feature != null) {
			
			double preLoss = getPreLoss();
			double postLoss = getPostLoss(feature);
			
			//Retrieve the retrofit cost difference value from post-event feature
			int index = feature.getFeatureType().find("retro_cost");
			// The index is used unchecked, so the post dataset must have a retro_cost attribute
			// holding a Double.
			cost_diff = (Double) feature.getAttribute(index);
			
			loss_diff = preLoss - postLoss;
			
			// With preLoss 500, postLoss 200 and cost 100, loss_diff is 300 and benefit is 3.0. A
			// cost of zero or less gives 1.0.
			if(cost_diff > 0.0) {
				benefit = loss_diff / cost_diff;
			} else {
				benefit = 1.0; //for non-positive cost, set benefit = 1
			}
		}
		else warning("Could not find a feature to match GUID = " + feature_guid + ", setting benefit to 0.0");

		resultMap.put("benefit", benefit);
		resultMap.put("cost_diff", cost_diff);
		resultMap.put("loss_diff", loss_diff);
	}

	/**
	 * Sums each listed field on the input feature, casting each value to Double.
	 */
	private double getPreLoss() {
		double total = 0.0;
		for (String fieldName : lossFieldList) {
			int index = feature.getFeatureType().find(fieldName);
			total += (Double) feature.getAttribute(index);
		}
		return total;
	}

	/**
	 * Same sum as getPostLoss's counterpart, but a listed field missing from the post dataset
	 * raises ScriptExecutionException. For fields holding 10 and 5, the total is 15.
	 */
	private double getPostLoss(Feature feature) throws ScriptExecutionException {
		double total = 0.0;
		for (String fieldName : lossFieldList) {
			int index = feature.getFeatureType().find(fieldName);
			if (index == -1) {
				throw new ScriptExecutionException("The post loss dataset does not contain the same columns as the pre loss dataset.");
			}
			total += (Double) feature.getAttribute(index);
		}
		return total;
	}

	/**
	 * Scans the post-retrofit features linearly and stops at the first equal guid, so each call
	 * can walk the whole dataset. An IOException is logged and yields null, which handleFeature
	 * treats as no match.
	 */
	private Feature findFeature(String guid) {
		Feature feature = null;
		FeatureCollection features;
		try {
			features = postRetrofitLoss.getFeatures();
			FeatureIterator iterator = features.features();
			boolean found = false;
			while (iterator.hasNext() && !found) {
				Feature F = iterator.next();
				String fguid = (String) F.getAttribute(F.getFeatureType().find(
						"guid"));
				if (fguid.equals(guid)) {
					found = true;
					feature = F;
				}
			}
			// Releases the iterator through its collection once the scan ends.
			features.close(iterator);
		} catch (IOException e) {
			error("Error getting feature collection.", e);
		}
		return feature;
	}

	/**
	 * Field names must exist on both datasets with Double values.
	 */
	public void setLossFieldList(List<String> lossFieldList) {
		this.lossFieldList = lossFieldList;
	}

	public void setBridgePostRetrofitLossDataset(FeatureDataset postRetrofitLoss) {
		this.postRetrofitLoss = postRetrofitLoss;
	}

}
