package ncsa.gis.chart.adapters;

import ncsa.gis.Dataset;
import ncsa.gis.chart.exceptions.DatasetAdaptationException;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;

/**
 * Class that provides adapters into a ChartData element for JFreeCharts</br>
 *
 */
public class ChartDataAdapterFactory {

	private static final Logger logger = Logger.getLogger(ChartDataAdapterFactory.class);

	/**
	 * @param theDataset  Dataset to create chart from.
	 * @return adapter that converts <code>theDataset</code> into a ChartData element
	 * @throws UnknownExtensionException
	 */

	public static ChartDataAdapter getChartDataAdapter(Dataset theDataset) throws UnknownExtensionException {
		ChartDataAdapter result = null;
		try {
			// Adapters are found by the dataset's data format. If none is registered, an ITabular
			// dataset falls back to the generic tabular adapter, and anything else rethrows the
			// lookup failure.
			result = (ChartDataAdapter) BaseDescriptorHelper.createNew(
				theDataset.getDataFormat(), ChartDataAdapter.EXT_PT);
		} catch (UnknownExtensionException e) {
			if (theDataset instanceof ITabular) {
				result = new TabularChartDatasetAdapater();
			} else {
				throw e;
			}
		}
		// A failed setDataset is only logged, and the adapter is still returned.
		try {
			result.setDataset(theDataset);
		} catch (DatasetAdaptationException e) {
			logger.error(e);
		}
		return result;
	}

	/**
	 * Check if a chartable adapter exists for a particular dataType
	 * @param datatype
	 * @return true if an adapter is registered for the given data type
	 */
	public static boolean adapterExists(String datatype){
		if (BaseDescriptorHelper.getDescriptor(datatype, ChartDataAdapter.EXT_PT) != null){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param theDataset
	 * @return true if an adapter exists that can make chart data from the given dataset.
	 */
	public static boolean adapterExists(Dataset theDataset){
		return adapterExists(theDataset.getDataFormat());
	}
}
