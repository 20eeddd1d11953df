/*
 * Converts a feature dataset's features into chart values. createChartData pulls the feature
 * collection and maps each chosen field to its friendly name from the dataset metadata. For each
 * feature it adds one value per field, keyed by that feature's label field. The rounding stored by
 * setRounding is handed to the ChartData before any value is added.
 */
package ncsa.gis.chart.adapters;

import java.io.IOException;
import java.util.List;

import ncsa.gis.chart.exceptions.DatasetAdaptationException;
import ncsa.gis.chart.types.ChartData;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.util.FeatureUtils;
import ncsa.gis.util.MetadataUtil;

import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;

/**
 * Adapts ShapeFiles into a ChartData element for JFreeCharts</br>
 *
 */
public class ShapefileChartDataAdapter extends BaseChartDatasetAdapter {

	private boolean roundDoubles;
	private int doublePlaces;

	public ChartData createChartData()throws DatasetAdaptationException{

		FeatureCollection fc;
		if (dataset instanceof FeatureDataset){
			FeatureDataset fd = (FeatureDataset) dataset;
			try {
				fc = fd.getFeatures();
			} catch (IOException e) {
				logger.error(e);
				throw new DatasetAdaptationException(e);
			}
		}else{
			throw new DatasetAdaptationException("Dataset must be FeatureDataset");
		}

		int nfields = fields.size();
		// Friendly names are resolved once per field, in the same order as fields, so the inner
		// loop can index them by field position.
		String[] shortnames = new String[nfields];
		int k = 0;
		for(String field : fields){
			shortnames[k] = MetadataUtil.getTableMetadataFriendlyName(
					dataset.getMetadata(), field);
			k++;
		}

		ChartData cData = new ChartData();
		cData.roundDoubles(roundDoubles, doublePlaces);
		FeatureIterator featIter = fc.features();
		try {
			while (featIter.hasNext()){
				Feature feat = featIter.next();

		        // Every value from this feature is keyed by this label.
		        String name = FeatureUtils.getFieldValue(feat, rowLabelField);

				for(int i = 0; i < fields.size(); i++){
					double value;
					try {
					value = Double.parseDouble(FeatureUtils.getFieldValue(feat, fields.get(i)));
					}catch(NumberFormatException nfe){
						// Unparseable text still yields a point at 0.0. Double.parseDouble throws
						// NullPointerException on a null value, and that exception is logged and
						// rethrown, so the whole chart fails.
						value = 0.0;
						logger.warn("Could not convert to a double", nfe);
					} catch (NullPointerException npe){
						logger.error("Field " + fields.get(i) + " couldn't be found or an error", npe);
						throw npe;
					}
					String rowKey = shortnames[i];
					String columnKey = name;
					// Example: with series fields A and B and a feature labelled X, rowForCategory
					// false gives keys (X, A) and (X, B); true gives (A, X) and (B, X).
					if (!rowForCategory){
						rowKey = name;
						columnKey = shortnames[i];
					}
					cData.addValue(value,rowKey, columnKey);
				}
			}
		} finally {
			// Closing in finally releases the iterator even when an exception leaves the loop.
			fc.close(featIter);
		}
		return cData;
	}

	public List<String> getNumericFields() throws DatasetAdaptationException {
		if (dataset instanceof ITabular){
			return ((ITabular) dataset).getTableDataModel().getNumericFieldIds();
		} else {
			throw new DatasetAdaptationException("Dataset must be FeatureDataset");
		}
	}

	public List<String> getFields() throws DatasetAdaptationException {
		if (dataset instanceof ITabular){
			return ((ITabular) dataset).getTableDataModel().getFieldIds();
		} else {
			throw new DatasetAdaptationException("Dataset must be FeatureDataset");
		}
	}

	/**
	 * Only stored here; it takes effect at the next createChartData call.
	 */
	public void setRounding(boolean round, int places) {
		roundDoubles = round;
		doublePlaces = places;
	}

}
