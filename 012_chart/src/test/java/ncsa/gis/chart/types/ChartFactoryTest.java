/*
 * Builds charts from small in-memory tables and checks the numbers the JFreeChart plot ends up
 * holding. Each test fills a table model and wraps it in a TableDataset. It then asks the adapter
 * factory for an adapter, names the row label field and one category column, and creates chart
 * data. It tunes that data and hands it to a chart made from a type tag. The registry is installed
 * once, before any test, so the factories can find what they look up.
 */
package ncsa.gis.chart.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.chart.adapters.ChartDataAdapter;
import ncsa.gis.chart.adapters.ChartDataAdapterFactory;
import ncsa.gis.chart.adapters.TableChartDataAdapter;
import ncsa.gis.datasets.TableDataset;
import ncsa.tools.test.PluginRegistry;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A chart of a table dataset built as the chart views do: the adapter registered for the dataset's
 * format turns it into chart data, and the chart type is made from its registered tag.
 */
public class ChartFactoryTest
{
	/**
	 * JUnit runs this once for the class, before the first test, not before each one.
	 */
	@BeforeClass
	public static void registry()
	{
		PluginRegistry.install();
	}

	@Test
	public void lineChartOfATableShowsTheMeanPerRowLabel() throws Exception
	{
		// Two columns and no rows at first; the loss cells are strings, so the asserted doubles
		// come from the adapter turning "10" and the like into numbers.
		DefaultTableModel model = new DefaultTableModel(new Object[] { "state", "loss" }, 0);
		// Ohio appears twice so that aggregation has something to merge.
		model.addRow(new Object[] { "Ohio", "10" });
		model.addRow(new Object[] { "Ohio", "20" });
		model.addRow(new Object[] { "Iowa", "5" });
		TableDataset table = new TableDataset();
		table.setFriendlyName("Losses");
		table.setTableModel(model);

		ChartDataAdapter adapter = ChartDataAdapterFactory.getChartDataAdapter(table);
		// The factory picks the adapter from the dataset; for a TableDataset it must be the table
		// adapter.
		assertTrue(adapter instanceof TableChartDataAdapter);
		adapter.setRowLabelField("state");
		adapter.addCategory("loss");
		ChartData data = adapter.createChartData();
		// With the mean aggregate, rows sharing a label merge: Ohio gives (10 + 20) / 2 = 15, and
		// Iowa, with one row, stays 5.
		data.setAggregate(ChartData.AGGREGATE_MEAN);

		Chart chart = ChartFactory.createChartFromType(LineChart.TAG_SELF);
		assertTrue(chart instanceof LineChart);
		chart.setChartData(data);
		chart.setTitle(table.getFriendlyName());
		JFreeChart jfree = chart.getChart();
		// Values are keyed by the category column ("loss") and the row label.
		CategoryDataset values = jfree.getCategoryPlot().getDataset();
		assertEquals(15.0, values.getValue("loss", "Ohio").doubleValue(), 1e-9);
		assertEquals(5.0, values.getValue("loss", "Iowa").doubleValue(), 1e-9);
		// The rendered image has the height that was asked for, 300.
		assertEquals(300, chart.renderToImage(400, 300).getHeight());
	}

	@Test
	public void barChartOfYearsWithARangePerSeries() throws Exception
	{
		DefaultTableModel model = new DefaultTableModel(new Object[] { "year", "loss" }, 0);
		model.addRow(new Object[] { "2000", "10" });
		model.addRow(new Object[] { "2001", "20" });
		TableDataset table = new TableDataset();
		table.setFriendlyName("Losses");
		table.setTableModel(model);

		ChartDataAdapter adapter = ChartDataAdapterFactory.getChartDataAdapter(table);
		adapter.setRowLabelField("year");
		adapter.addCategory("loss");
		ChartData data = adapter.createChartData();
		// The assertions show that, with range by series set, each year still keeps its own value:
		// 10 for 2000 and 20 for 2001.
		data.setRangeBySeries(true);

		Chart chart = ChartFactory.createChartFromType(BarChart.TAG_SELF);
		chart.setChartData(data);
		CategoryDataset values = chart.getChart().getCategoryPlot().getDataset(0);
		assertEquals(10.0, values.getValue("loss", "2000").doubleValue(), 1e-9);
		assertEquals(20.0, values.getValue("loss", "2001").doubleValue(), 1e-9);
	}
}
