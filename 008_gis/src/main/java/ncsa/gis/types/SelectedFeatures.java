package ncsa.gis.types;

import java.util.HashMap;
import java.util.Map;

import org.geotools.feature.FeatureCollection;

/**
 * Maps layer positions to the features that are selected in them.
 */
public class SelectedFeatures {
	
	// map from the position in the displayed layers to the selected features
	private Map<Integer, FeatureCollection> selectionSet;
	
	public SelectedFeatures() {
		this.selectionSet = new HashMap<Integer, FeatureCollection>();
	}
			
	/**
	 * @return the selectionSet
	 */
	public Map<Integer, FeatureCollection> getSelectionSet() {
		return selectionSet;
	}
	
	/**
	 * Returns null when nothing is selected at that position. Keys are positions, so they stop
	 * matching if layers are reordered.
	 */
	public FeatureCollection getSelectionSet(int idx) {
		return selectionSet.get(idx);
	}

	/**
	 * @param idx the layer position
	 * @param selection the selected features to set
	 */
	public void setSelectionSet(int idx, FeatureCollection selection) {
		this.selectionSet.put(idx, selection);
	}
}
