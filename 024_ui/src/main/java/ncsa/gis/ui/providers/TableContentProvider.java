/*
 * Turns a map layer or dataset into the row objects of a table viewer, choosing the row shape by
 * dataset type. Feature data gives one Feature per row, raster data one two-item [name, value]
 * list per attribute, and table data one Object[] per model row; TableLabelProvider.getColumnText
 * indexes these shapes by column. Unsupported input gives null, and a failed feature read gives an
 * empty array.
 */
package ncsa.gis.ui.providers;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.GISMapLayer;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.geotools.data.FeatureSource;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

/**
 * Provide table content.
 * This may be:
 *  - A GISMapLayer
 *  - A ncsa.gis.datasets.FeatureDataset
 *  - A ncsa.gis.datasets.RasterDataset
 *  - A ncsa.gis.datasets.TableDataset
 */
public class TableContentProvider implements IStructuredContentProvider {
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Returns the rows for a map layer or dataset, or null if the input is not supported.
	 */
	public Object[] getElements(Object element) {
		if(element instanceof GISMapLayer) {
			// For a layer backed by feature data, the rows come from the layer's own feature
			// source rather than its dataset; any other layer is unwrapped to its dataset and
			// handled like a bare dataset below.
			if(((GISMapLayer) element).getDataset() instanceof FeatureDataset) {
				return getFeatureDatasetElements(((GISMapLayer) element).getFeatureSource());
			} else {
				element = ((GISMapLayer) element).getDataset();
				// fall through
			}
		}
		
		return handle(element);
	}
	
	private Object[] handle(Object element) {
		if(element instanceof FeatureDataset) {
			return getFeatureDatasetElements(element);
		} else if(element instanceof RasterDataset) {
			return getRasterDatasetElements(element);
		} else if(element instanceof TableDataset) {
			return getTableDatasetElements(element);
		}
		
		return null;
	}

	private Object[] getRasterDatasetElements(Object element) {
		Map<String, String> attributes = ((RasterDataset) element).getAttributes();
		List<String> attrList;

		// One row per attribute, in the key set's iteration order; an empty attribute map gives an
		// empty table.
		Object[] retn = new Object[attributes.size()];
		Set<String> es = attributes.keySet();
		int x = 0;
		for(String key : es) {
			attrList = new LinkedList<String>();
			attrList.add(key);
			attrList.add(attributes.get(key));
			retn[x++] = attrList;
		}

		return retn;
	}

	private Object[] getFeatureDatasetElements(Object element) {
		List<Feature> ls = new LinkedList<Feature>();
		try {
			FeatureCollection rs;
			if(element instanceof FeatureDataset) {
				logger.debug("Dataset");
				FeatureDataset dataset = (FeatureDataset) element;
				rs = dataset.getFeatures();
				
			} else if(element instanceof FeatureSource) {
				logger.debug("FeatureSource");
				FeatureSource featureSource = (FeatureSource) element;

				rs = featureSource.getFeatures();
				
			} else {
				return new Object[] {};
			}
			

			FeatureIterator iterator = rs.features();
			try {
				while(iterator.hasNext()){
					Feature feature = iterator.next();
					ls.add(feature);
				}
			} finally {
				// Closing in finally releases the iterator even when reading a feature throws.
				rs.close(iterator);
			}
		} catch (IOException e) {
			// A read failure is logged and shows an empty table instead of being passed on.
			logger.error(e);
			return new Object[] {};
		}
		
		return ls.toArray(new Feature[ls.size()]);
	}

	private Object[] getTableDatasetElements(Object element) {
		DefaultTableModel tm = ((TableDataset) element).getTableModel();
		// Cell values are copied into fresh arrays now, so later changes to the table model appear
		// only after the rows are fetched again.
		Object[] retn = new Object[tm.getRowCount()];
		for (int r = 0; r < tm.getRowCount(); r++) {
			Object[] o = new Object[tm.getColumnCount()];
			for (int c = 0; c < tm.getColumnCount(); c++) {
				o[c] = tm.getValueAt(r, c);
			}
			retn[r] = o;
		}
		
		return retn;
	}

	public void dispose() {
		// do nothing
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// do nothing
	}

}
