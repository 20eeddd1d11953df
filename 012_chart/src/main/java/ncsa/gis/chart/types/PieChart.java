/*
 * Pie chart type that draws 3D pies from the dataset, ignoring orientation and axis labels.
 */
package ncsa.gis.chart.types;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.util.TableOrder;

public class PieChart extends AbstractChart{
	public static final String TAG_SELF = "pieChart";

	@Override
	public JFreeChart setupChart(String rangeLabel, String domainLabel,
			PlotOrientation orientation, CategoryDataset categoryDataset) {
		
		TableOrder order = TableOrder.BY_COLUMN;
		// With one series row, BY_ROW gives a single pie sliced by category; with two or more
		// rows, one pie per category sliced by series.
		if (categoryDataset.getRowCount() < 2){
			order = TableOrder.BY_ROW;
		}
				
		// PlotOrientation is ignored for PieCharts
		return org.jfree.chart.ChartFactory.createMultiplePieChart3D("", categoryDataset, order, true, true, false);
	}

	@Override
	public void initialize() {
	}

	@Override
	protected boolean supportsRangeBySeries() {
		return true;
	}
}
