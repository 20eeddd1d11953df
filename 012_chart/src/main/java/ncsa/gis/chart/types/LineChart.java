/*
 * Line chart type, registered as lineChart, that draws series as lines across the categories and
 * accepts range-by-series data.
 */
package ncsa.gis.chart.types;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;

public class LineChart extends AbstractChart{
	public static final String TAG_SELF = "lineChart";

	@Override
	public JFreeChart setupChart(String rangeLabel, String domainLabel,
			PlotOrientation orientation, CategoryDataset categoryDataset) {

		// Empty title since getChart sets it afterwards; legend and tooltips on, URLs off.
		return org.jfree.chart.ChartFactory.createLineChart("", domainLabel, rangeLabel,
				categoryDataset, orientation, true, true, false);
	}

	@Override
	public void initialize() {
	}

	@Override
	protected boolean supportsRangeBySeries() {
		return true;
	}
}
