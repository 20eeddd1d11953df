/*
 * Stacked 3D bar chart type without range-by-series support, so setChartData always stores the
 * single aggregated dataset.
 */
package ncsa.gis.chart.types;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;

public class StackedBars extends AbstractChart{

	@Override
	protected boolean supportsRangeBySeries() {
		return false;
	}

	@Override
	public JFreeChart setupChart(String rangeLabel, String domainLabel,
			PlotOrientation orientation, CategoryDataset categoryDataset) {

		// Empty title, set later by getChart; legend and tooltips on, URLs off.
		return org.jfree.chart.ChartFactory.createStackedBarChart3D("", domainLabel, rangeLabel,
				categoryDataset, orientation, true, true, false);
	}

	@Override
	public void initialize() {
	}

}
