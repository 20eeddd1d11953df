/*
 * DatasetStatsView is built on a plain shell with a site proxy and given a clone of the sites'
 * table model. Selecting the loss field fills the info pane and starts the histogram, whose chart
 * updates later. The test therefore pumps events until the chart title appears, then reads the
 * pane's label and text pairs and the histogram's bars.
 */
package ncsa.gis.ui.tableview.views;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.ui.chart.composite.CustomChartComposite;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The statistics of a table, as TableStatistics opens them: picking a numeric field shows its
 * summary statistics and a histogram of its values.
 */
public class DatasetStatsViewTest {

	private Shell shell;

	/**
	 * The plug-in is started once per class; each test makes its own shell, which close() disposes
	 * even after a failure.
	 */
	@BeforeClass
	public static void platform() {
		TableTestSupport.start();
	}

	@After
	public void close() {
		if (shell != null)
			shell.dispose();
	}

	@Test
	public void statisticsAndHistogramOfAField() throws Exception {
		shell = new Shell(Display.getDefault());
		final DatasetStatsView view = new DatasetStatsView();
		view.init(TableTestSupport.site());
		view.createPartControl(shell);
		view.setModel(TableTestSupport.sites().getTableDataModel().getClone());

		// Only the numeric field loss is listed; name and the geometry are not.
		assertEquals(1, view.tableViewer.getTable().getItemCount());
		assertEquals("loss", view.tableViewer.getTable().getItem(0).getText());
		// Passing true reveals the item; setSelection notifies selection listeners, which starts
		// the statistics.
		view.tableViewer.setSelection(new StructuredSelection("loss"), true);

		final CustomChartComposite chart = find(shell, CustomChartComposite.class);
		// Waits at most ten seconds; if the title never appears, the assertions below fail
		// instead.
		TableTestSupport.readEventsUntil(new TableTestSupport.Condition() {
			public boolean holds() {
				JFreeChart c = chart.getChart();
				return c.getTitle() != null && "Frequency of values".equals(c.getTitle().getText());
			}
		});

		Map<String, String> shown = new HashMap<String, String>();
		Control[] pane = view.infoPane.getChildren();
		// Starts at 1 because each Text is paired with the Label just before it, mapped from label
		// to value.
		for (int i = 1; i < pane.length; i++)
			if (pane[i] instanceof Text && pane[i - 1] instanceof Label)
				shown.put(((Label) pane[i - 1]).getText(), ((Text) pane[i]).getText());
		assertEquals("30", shown.get("Mean"));
		assertEquals("20", shown.get("Median"));
		assertEquals("10", shown.get("Minimum"));
		assertEquals("60", shown.get("Maximum"));
		assertEquals("3", shown.get("Count"));
		assertEquals("90", shown.get("Sum"));
		// The standard deviation divides by the count: deviations -20, -10 and 30 square to 1400,
		// and sqrt(1400 / 3) ≈ 21.6025.
		assertEquals("21.6025", shown.get("Standard deviation"));

		CategoryDataset bars = chart.getChart().getCategoryPlot().getDataset();
		// The three distinct values give three bars, each counting one site.
		assertEquals(3, bars.getColumnCount());
		for (int c = 0; c < 3; c++)
			assertEquals(1, bars.getValue(0, c).intValue());
	}

	/**
	 * Depth-first; returns the first match, the control itself included, or null.
	 */
	private static <T> T find(Control control, Class<T> type) {
		if (type.isInstance(control))
			return type.cast(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
