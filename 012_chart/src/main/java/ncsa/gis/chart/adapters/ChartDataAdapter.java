/*
 * Declares the calls a chart adapter takes: set a dataset, choose series or category fields and a
 * row label field, and optionally set rounding. createChartData then builds the values, while
 * getFields and getNumericFields list candidate fields.
 */
package ncsa.gis.chart.adapters;

import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.chart.exceptions.DatasetAdaptationException;
import ncsa.gis.chart.types.ChartData;

/**
 * Adapter of datasets into a ChartData element for JFreeCharts</br>
 *
 */
public interface ChartDataAdapter {

	/**
	 * The factory looks up adapters under this extension point id, keyed by the dataset's data
	 * format.
	 */
	public static final String EXT_PT = "ncsa.gis.chart.ChartDataAdapter";

	public void setDataset(Dataset dataset)throws DatasetAdaptationException;
	public void addSeries(String series);
	public void addCategory(String category);

	public void setRowLabelField(String label);

	public ChartData createChartData() throws DatasetAdaptationException;

	public List<String> getFields() throws DatasetAdaptationException;
	public List<String> getNumericFields() throws DatasetAdaptationException;

	public boolean alternativeAction();

	public void setRounding(boolean round, int places);

}
