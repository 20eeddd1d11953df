package ncsa.maeviz.socialscience.tasks;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import java.io.IOException;

import ncsa.analysis.ogrescript.tasks.core.SimpleFeatureTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureIterator;

/**
 * Task that iterates over a set of features and appends the estimated property tax loss
 * for each feature.  It takes a building/content damage data as input and computes property
 * tax losses for buildings whose loss reaches the minimum percentage of value, using
 * a default rate of decrease for zones not associates with a tax change map.
 *
 */
public class FiscalImpactTask extends SimpleFeatureTask {
	//column names for the resulting dataset
	public static final String PROPTAXRAT = "proptaxrat";
	
	private FeatureDataset propertyTaxMap;
	private double defaultTaxRate;
	private double minimumDED;
	private double propertyTaxLoss;

	protected void preProcess() {
		this.propertyTaxLoss = 0.0;
	}

	protected void handleFeature(IProgressMonitor monitor) 
	throws ScriptExecutionException {
		
		//get loss attributes
		int position = feature.getFeatureType().find("totloss");
		if(position != -1) {
			double totalLoss = (Double) feature.getAttribute(position);
			
			// only consider loss that is not from contents
			position = feature.getFeatureType().find("conloss");
			if(position != -1) {
				totalLoss -= (Double) feature.getAttribute(position);
			}
			
			// get the building value
			double buildingValue = 0.0;
			position = feature.getFeatureType().find("appr_bldg");
			if(position != -1) {
				buildingValue = Double.parseDouble(feature.getAttribute(position).toString());
			}
			
			//check  if the damage to the buildings is above the minimum
			if(includeBuilding(totalLoss, buildingValue)) {
				propertyTaxLoss = (totalLoss * getTaxRate());
			}		
		}	
		resultMap.put("proptaxlos", propertyTaxLoss);		
	}
	
	private boolean includeBuilding(double totalLoss, double buildingValue){
		// For example, a loss of 25,000 on a value of 100,000 gives 25. Zero loss over zero value
		// is NaN and becomes 0; a nonzero loss over zero value is Infinity and always passes.
		double percentLoss = totalLoss/buildingValue * 100;
		
		// check for a problem where we divide by zero
		if(Double.isNaN(percentLoss)) {
			percentLoss = 0;
		}
		
		if(percentLoss >= this.minimumDED){
			return true;
		}
		else{
			return false;
		}
	}
	
	private double getTaxRate() {
		// The default rate is given in percent, so 2.5 becomes 0.025. Rates read from the map at
		// 571 are returned as stored, without dividing by 100.
		double taxDepreciation = defaultTaxRate / 100.0;
		
		//There is no tax map, using assumed tax depreciation rate
		if(propertyTaxMap == null) {
			return taxDepreciation;
		}
		
		//get the tax rate from the tax decrease map
		Feature taxFeature = null;
		boolean found = false;
		try {
			FeatureIterator taxFeatures = propertyTaxMap.getFeatures().features();
			try {
			// Attribute 0 is taken as the building point and as each zone's geometry. The first
			// zone containing the point supplies the rate.
			Point location = (Point) feature.getAttribute(0);
			while(taxFeatures.hasNext() && !found) {
				Feature tempTaxFeature = taxFeatures.next();
				Geometry taxGeom = (Geometry) tempTaxFeature.getAttribute(0);
				if(taxGeom.contains(location)) {
					found = true;
					taxFeature = tempTaxFeature;
				}
			}
			} finally {
				taxFeatures.close();
			}
		} catch (IOException e) {
			warning("Error getting features from the property tax map supplied, returning default rate.");			
		}
		
		// no tax zone found for this location, using the default rate
		if(taxFeature == null) {
			return taxDepreciation;
		}
		
		return (Double) taxFeature.getAttribute(taxFeature.getFeatureType().find("proptaxrat"));
	}

	public void setTaxRateMap(FeatureDataset taxMap) {
		this.propertyTaxMap = taxMap;
	}
	
	public void setDefaultTaxRate(double taxRate) {
		this.defaultTaxRate = taxRate;
	}
	
	public void setMinimumDED(double minimumDED) {
		this.minimumDED = minimumDED;
	}
}
