package ncsa.maeviz.analysis.ui.retrofit;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.geotools.feature.Feature;

public class RetrofitRowObject {
	
	// Hold all features.
	public List<Feature> featureList = new LinkedList<Feature>();
	
	// The values that will be displayed for the row - Location, Status, etc.
	public String[] labels;
	
	// The alternative currently selected for the row.
	public String selectedKey;
	
	// The alternatives offered in the combo.
	public String[] items;
	
	public String idVal;

	public double cost = 0;
	
	/**
	 * Iterate across the features and their retrofits to update the 
	 * cost.
	 */
	public double updateCost(String newKey) {

		cost = 0;
		
		for (Feature f : featureList) {
			
			// What does the record think is the current cost, be it 0 or non-zero.
			Double value = (Double)f.getAttribute(newKey);

			// Returns 0 as soon as a feature lacks the attribute, while cost keeps the sum of the
			// features before it.
			if (value == null) {
				return 0;
			}
			cost += value;
		}
		
		return cost;
	}
	
	public String toString() {
		
		StringBuffer bf = new StringBuffer();
		bf.append("( ").append(Arrays.asList(labels));
		bf.append(", ").append(selectedKey);
		bf.append(", ").append(Arrays.asList(items));
		bf.append(", ").append(cost);
		bf.append(", ").append(featureList.size()).append(" features");
		bf.append(")");
		
		return bf.toString();
	}
	
}
