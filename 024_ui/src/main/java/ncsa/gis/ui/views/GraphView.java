/*
 * Plots chosen numeric columns of a table dataset as line-and-point series against one x column,
 * in a Swing chart panel embedded in the SWT view. setTableDataset stores the table and column
 * choices and rebuilds the shared series collection that the chart draws from. createPartControl
 * replaces that collection and refills it from the stored choices, so the two can be called in
 * either order.
 */
package ncsa.gis.ui.views;

import java.awt.Frame;
import java.awt.GridLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A view that renders a XY Line graph.
 */
@Deprecated
public class GraphView extends ViewPart
{
	public static final String ID = GraphView.class.getName();

	private final Logger logger = Logger.getLogger(getClass());

	private XYSeriesCollection data = new XYSeriesCollection();

	private String domainLabel = "PGA (g)"; //$NON-NLS-1$

	private JPanel panel;

	// Graph.
	private Composite container;
	private Frame frame;
	private ChartPanel chartPanel;

	// Input fields.
	private TableDataset tableDataset;
	private List<String> selectedColumns;
	private String xAxis;

	public GraphView()
	{
	}

	public void createPartControl(Composite parent)
	{
		// The chart built below uses this fresh collection, and setGraphData refills it from any
		// input stored earlier.
		data = new XYSeriesCollection();
		setGraphData();

		// Must add style=SWT.EMBEDDED to Composite
		container = new Composite(parent, SWT.EMBEDDED);

		// Create a new frame within the composite and put a swing panel in it
		frame = SWT_AWT.new_Frame(container);
		// A grid of zero rows and one column stacks any number of added components in a single
		// column.
		panel = new JPanel(new GridLayout(0, 1));
		frame.add(panel);
		preparePanel(panel);
	}

	public void setFocus()
	{
	}

	public void setTableDataset(TableDataset tableDataset, List<String> selectedColumns,
			String xAxis)
	{
		this.tableDataset = tableDataset;
		this.selectedColumns = selectedColumns;
		this.xAxis = xAxis;

		updateSet();
	}

	private void updateSet()
	{
		// Clearing and then refilling the collection the chart already uses lets the chart redraw
		// without being rebuilt.
		data.removeAllSeries();
		setGraphData();
	}

	public void renderToPanel(final JPanel panel)
	{
		logger.debug("renderToPanel"); //$NON-NLS-1$

		panel.removeAll();

		JFreeChart chart = renderChart();

		// Unlike preparePanel, this method does not keep the chart panel in the field, so
		// setGraphData cannot retitle it.
		final ChartPanel chartPanel = new ChartPanel(chart);
		panel.add(chartPanel);
		panel.revalidate();
	}

	public void preparePanel(final JPanel panel)
	{
		logger.debug("preparePanel"); //$NON-NLS-1$

		panel.removeAll();

		JFreeChart chart = renderChart();

		chartPanel = new ChartPanel(chart);
		panel.add(chartPanel);
		panel.revalidate();
	}

	/**
	 * Render chart.
	 * 
	 * @return JFreeChart : the chart.
	 */
	public JFreeChart renderChart()
	{
		logger.debug("renderChart"); //$NON-NLS-1$

		// The title falls back to a literal when no table is set; the domain label starts as the
		// field's default.
		JFreeChart chart = ChartFactory.createScatterPlot(tableDataset != null ? tableDataset
				.getFriendlyName() : "Graph", domainLabel, " ", data, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				PlotOrientation.VERTICAL, true, true, false);

		XYPlot plot = chart.getXYPlot();
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		renderer.setLinesVisible(true);
		renderer.setShapesVisible(true);
		plot.setRenderer(renderer);

		if (data == null)
			return chart;

		return chart;
	}

	/**
	 * Each selected column becomes one series titled from its name. For column d1wor, the text
	 * from index 2 is wor, so the title is the day message, then 1, then the first title message.
	 * Names shorter than two characters throw.
	 */
	private void setGraphData()
	{
		if (tableDataset == null)
			return;

		DefaultTableModel tableModel = tableDataset.getTableModel();
		Vector tableData = tableModel.getDataVector();

		int rows = tableData.size();
		int xAxIndex = tableModel.findColumn(xAxis);

		for (String col : selectedColumns)
		{
			String title = ""; //$NON-NLS-1$

			if (col.substring(2).equals("wor")) //$NON-NLS-1$
				title = Messages.getString("GraphView.day") + col.substring(1, 2) //$NON-NLS-1$
						+ Messages.getString("GraphView.title.1"); //$NON-NLS-1$
			else if (col.substring(2).equals("wr")) //$NON-NLS-1$
				title = Messages.getString("GraphView.day") + col.substring(1, 2) //$NON-NLS-1$
						+ Messages.getString("GraphView.title.2"); //$NON-NLS-1$
			else
				title = Messages.getString("GraphView.day") + col.substring(1, 2) //$NON-NLS-1$
						+ Messages.getString("GraphView.title.4"); //$NON-NLS-1$

			XYSeries serie = new XYSeries(title);

			// Each row adds one point; each cell must be a String holding a number, or the cast or
			// Double.parseDouble throws.
			for (int r = 0; r < rows; r++)
			{
				int colIndex = tableModel.findColumn(col);

				Vector row = (Vector) tableData.elementAt(r);

				String xText = (String) row.elementAt(xAxIndex);
				double xValue = Double.parseDouble(xText);

				String value = (String) row.elementAt(colIndex);
				double yValue = Double.parseDouble(value);
				serie.add(xValue, yValue);
			}

			data.addSeries(serie);
		}

		// Only the chart panel kept by preparePanel is retitled, and its domain label is replaced
		// by a localized one.
		if (chartPanel != null)
		{
			chartPanel.getChart().setTitle(tableDataset.getFriendlyName());
			chartPanel.getChart().getXYPlot().getDomainAxis().setLabel(
					Messages.getString("GraphView.sysPerfLevel")); //$NON-NLS-1$
		}
	}
}
