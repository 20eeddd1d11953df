package ncsa.gis.types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ncsa.gis.Dataset;

import org.geotools.feature.FeatureCollection;
import org.geotools.map.MapContext;
import org.geotools.map.MapLayer;

/**
 * Encapsulates selected items in a dataset. The selected items
 * can be raster objects or FeatureCollection objects, depending
 * on whether it's a feature dataset or a raster dataset.
 * This has a source, in order to retrieve SelectedDatasetItems for a
 * specific source.
 */
public class SelectedDatasetItems {
	// map datasets to FeatureCollections (features), or to selection rasters (raster datasets)
	private Map<Dataset, Object> selectionSet;
	// who selected the selection set
	private Object source;

	/**
	 * The source is used only by isThisSource.
	 */
	public SelectedDatasetItems(Object source) {
		this.selectionSet = new HashMap<Dataset, Object>();
		this.source = source;
	}

	public SelectedDatasetItems(Object source,
								Dataset dataset, Object selection) {
		this(source);
        setSelectionSet(dataset, selection);
	}

	public SelectedDatasetItems(Object source,
								MapContext mapContext, int layerIndex, FeatureCollection selection) {
		this(source);
		MapLayer layer = mapContext.getLayer(layerIndex);
		// If the layer is not a GISMapLayer, the selection is dropped and the set stays empty.
		if (layer instanceof GISMapLayer) {
				setSelectionSet(((GISMapLayer)layer).getDataset(), selection);
		}
	}

	/**
	 * Get the selection set of this SelectedDatasetItems.
	 * A mapping from datasets to dataset items or rasters.
	 * @return the selectionSet
	 */
	public Map<Dataset, Object> getSelectionSet() {
		return selectionSet;
	}
	
	public Object getSelectionSet(Dataset dataset) {
		return selectionSet.get(dataset);
	}

	/**
	 * Set the selection for the given dataset in this SelectedDatasetItems.
	 * @param dataset the dataset the selection belongs to
	 * @param selection the selected items or raster
	 */
	public void setSelectionSet(Dataset dataset, Object selection) {
		// One selection per dataset; setting it again replaces the previous one.
		this.selectionSet.put(dataset, selection);
	}

	/** Test whether the given source is the source that set this selection */ 
	public boolean isThisSource(Object thatSource) {
		// thatSource must not be null, since its equals is called.
		return thatSource.equals(source);
	}


	@Override
	public String toString() {
		String rv = "";
		// Only one entry is shown, and HashMap order makes which one arbitrary.
		Iterator<Dataset> iter = selectionSet.keySet().iterator();
		if (iter.hasNext()) {
			Dataset ds = iter.next();
			Object sel = selectionSet.get(ds);
			rv = ds.toString() + " with first selected element: " + sel.toString();
		} else {
			rv = "(empty)";
		}
		return rv;
	}
	
}
