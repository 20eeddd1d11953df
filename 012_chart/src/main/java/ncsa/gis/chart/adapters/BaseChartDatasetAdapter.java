/*
 * Holds the field list and orientation that the chart adapters share. addCategory and addSeries
 * both fill one list, and the one called last decides whether the listed fields become categories
 * or series. Switching from one kind to the other clears the fields already added, so a caller
 * should add only one kind before the subclass's createChartData reads fields, rowLabelField and
 * dataset.
 */
package ncsa.gis.chart.adapters;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.chart.exceptions.DatasetAdaptationException;

import org.apache.log4j.Logger;

/**
 * Contains common functionality that subclasses can use.
 *
 */
public abstract class BaseChartDatasetAdapter implements ChartDataAdapter {

	protected final Logger logger = Logger.getLogger(getClass());

	protected Dataset dataset;

	/**
	 * When true, each listed field becomes a row key and each data row's label becomes a column
	 * key; when false, the two are swapped.
	 */
	protected boolean rowForCategory = true;

	protected List<String> fields = new LinkedList<String>();

	protected String rowLabelField;

	protected final String THE_GEOM = "the_geom";

	public void setRowLabelField(String label) {
		rowLabelField = label;

	}

	public void addCategory(String category) {
		// Example: addSeries("a") then addCategory("b") leaves fields as just ["b"] with
		// rowForCategory true.
		if (!rowForCategory) {
			if (fields.size() > 0){
				logger.warn("By adding category fields, the adapter automatically resets to use one series per row, and removes all series fields previously added");
			}
			fields.clear();
			rowForCategory = true;
		}
		fields.add(category);
	}

	public void addSeries(String series) {
		if (rowForCategory) {
			if (fields.size() > 0) {
				logger.warn("By adding series fields, the adapter automatically resets to use one category per row, and removes all category fields previously added");
			}
			fields.clear();
			rowForCategory = false;
		}
		fields.add(series);

	}

	public void setDataset(Dataset dataset) throws DatasetAdaptationException {
		this.dataset = dataset;

	}

	public boolean alternativeAction(){
		return false;
	}

}
