/*
 * Drives the chart wizard the way a user would and checks what comes out of it. Its combos, series
 * table and Finish button are found by walking the SWT widget tree, items are chosen, and the
 * events the wizard listens for are fired by hand. The first test then builds a chart from the
 * resulting metadata through the data adapter and shows it in a CustomChartComposite. It waits
 * until the bar of one category has been laid out, then sends a mouse-up there and checks that the
 * click listener receives that bar. The helpers choose and finishButton both rely on the
 * depth-first search in all, and sites supplies a three-feature dataset to both tests.
 */
package ncsa.gis.ui.chart.wizards.drawgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import ncsa.gis.chart.adapters.ChartDataAdapter;
import ncsa.gis.chart.adapters.ChartDataAdapterFactory;
import ncsa.gis.chart.types.Chart;
import ncsa.gis.chart.types.ChartData;
import ncsa.gis.chart.types.ChartFactory;
import ncsa.gis.chart.types.ChartMetadata;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.ui.chart.composite.CustomChartComposite;
import ncsa.gis.ui.chart.types.ChartClickListener;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * A chart of a dataset: the wizard's choices (x axis, series, aggregation, chart type) give the
 * chart metadata, the chart made from it is drawn in a CustomChartComposite, and a click on a bar
 * reaches the chart's click listeners with that bar.
 */
public class ViewGraphWizardTest {

	/**
	 * The shell holding the wizard dialog is kept in a field so close can dispose it even when an
	 * assertion fails midway.
	 */
	private Shell shell;

	/**
	 * Set by the click listener registered in the first test and read after the synthetic mouse-up
	 * to see which entity the composite reported.
	 */
	private ChartEntity clicked;

	/**
	 * Installs the plugin registry once for the whole class, before either test creates a wizard.
	 */
	@BeforeClass
	public static void registry() {
		PluginRegistry.install();
	}

	@After
	public void close() {
		// The shell is still null when a test failed before creating it.
		if (shell != null)
			shell.dispose();
	}

	@Test
	public void chartChosenInTheWizardIsDrawnAndClickable() throws Exception {
		FeatureDataset dataset = sites();
		shell = new Shell(Display.getDefault());
		ViewGraphWizard wizard = new ViewGraphWizard(dataset, new ChartMetadata());
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.create();
		// the page control is the fields group; the other choices are beside it
		Control page = wizard.getPages()[0].getControl().getParent();

		// "Sum" is an aggregation choice and "state" an x-axis choice; choose finds the combo by
		// its items, taking the last combo that offers the string.
		choose(page, "Sum");
		choose(page, "state");
		// The first table under the page holds the series fields, and its first row must be loss.
		Table series = all(page, Table.class).get(0);
		assertEquals(Arrays.asList("loss"), Arrays.asList(series.getItem(0).getText()));
		// Checking or selecting an item in code fires no event, so a Selection event naming the
		// item is sent by hand for the page to notice the check.
		series.getItem(0).setChecked(true);
		series.select(0);
		Event click = new Event();
		click.item = series.getItem(0);
		series.notifyListeners(SWT.Selection, click);
		Button finish = finishButton(dialog.getShell());
		// Asserts that the page now allows finishing before Finish is pressed by a Selection
		// event.
		assertTrue(finish.isEnabled());
		finish.notifyListeners(SWT.Selection, new Event());

		// The metadata read back must reflect every choice made above, including the default chart
		// type barChart.
		ChartMetadata metadata = wizard.generateChartMetadata();
		assertEquals("state", metadata.getRowLabelField());
		assertEquals(Arrays.asList("loss"), metadata.getCategories());
		assertEquals(ChartData.AGGREGATE_SUM, metadata.getAggregateType());
		assertEquals("barChart", metadata.getChartType());

		// the chart made from the metadata, as a chart element of a report makes it
		ChartDataAdapter adapter = ChartDataAdapterFactory.getChartDataAdapter(dataset);
		adapter.setRowLabelField(metadata.getRowLabelField());
		adapter.setRounding(metadata.isRoundDoubles(), metadata.getRoundDoublesToPlaces());
		for (String category : metadata.getCategories())
			adapter.addCategory(category);
		// The aggregate is set on the data after it is created, as the metadata carries it
		// separately from the adapter settings.
		ChartData data = adapter.createChartData();
		data.setAggregate(metadata.getAggregateType());
		Chart chart = ChartFactory.createChartFromType(metadata.getChartType());
		chart.setChartData(data);
		// Ohio has two features with losses 10 and 20, which the sum aggregation turns into 30
		// under row key loss and column key Ohio; Iowa's single feature would give 5.
		assertEquals(30.0, chart.getChart().getCategoryPlot().getDataset().getValue("loss", "Ohio").doubleValue(), 1e-9);

		Shell window = new Shell(Display.getDefault());
		window.setLayout(new FillLayout());
		window.setSize(400, 300);
		final CustomChartComposite composite = new CustomChartComposite(window, SWT.NONE, null, true);
		composite.setChart(chart.getChart());
		composite.addChartClickListener(new ChartClickListener() {
			public void chartClicked(ChartEntity entity) {
				clicked = entity;
			}
		});
		// Layout and painting happen in the event loop, so pending events are dispatched until an
		// Iowa bar can be found or ten seconds pass.
		window.open();
		org.eclipse.swt.graphics.Point bar = null;
		long end = System.currentTimeMillis() + 10000;
		while (bar == null && System.currentTimeMillis() < end) {
			while (Display.getDefault().readAndDispatch()) {
			}
			bar = find(composite, "Iowa");
		}
		assertNotNull("no bar drawn", bar);

		// A button-1 mouse-up at a point inside the Iowa bar stands for a user's click; the
		// listener must then hold a CategoryItemEntity whose column key is Iowa.
		Event mouse = new Event();
		mouse.button = 1;
		mouse.x = bar.x;
		mouse.y = bar.y;
		composite.notifyListeners(SWT.MouseUp, mouse);
		assertTrue(clicked instanceof CategoryItemEntity);
		assertEquals("Iowa", ((CategoryItemEntity) clicked).getColumnKey());
		window.dispose();
	}

	@Test
	public void checkedSeriesGiveTheirFields() throws Exception {
		shell = new Shell(Display.getDefault());
		ViewGraphWizard wizard = new ViewGraphWizard(sites(), new ChartMetadata());
		new WizardDialog(shell, wizard).create();
		SelectFieldPage page = (SelectFieldPage) wizard.getPages()[0];
		all(page.getControl().getParent(), Table.class).get(0).getItem(0).setChecked(true);
		assertEquals("loss", page.getSelectedFields()[0].getLocalName());
	}

	/** A point of the composite where the bar of the given category is drawn */
	private static org.eclipse.swt.graphics.Point find(CustomChartComposite composite, String category) {
		// Scans every second pixel, column by column, and returns the first point whose entity is
		// a bar of the category, or null when none is found.
		for (int x = 0; x < composite.getSize().x; x += 2)
			for (int y = 0; y < composite.getSize().y; y += 2) {
				ChartEntity entity = composite.getEntityAt(x, y);
				if (entity instanceof CategoryItemEntity && category.equals(((CategoryItemEntity) entity).getColumnKey()))
					return new org.eclipse.swt.graphics.Point(x, y);
			}
		return null;
	}

	/** Ohio with losses 10 and 20, Iowa with 5 */
	private static FeatureDataset sites() throws Exception {
		GeometryFactory gf = new GeometryFactory();
		// The schema holds a point geometry, a nillable string state of length 10 and a double
		// loss; the values given to create follow this order.
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Point.class),
				AttributeTypeFactory.newAttributeType("state", String.class, true, 10),
				AttributeTypeFactory.newAttributeType("loss", Double.class) }, "sites");
		FeatureCollection features = FeatureCollections.newCollection();
		features.add(type.create(new Object[] { gf.createPoint(new Coordinate(0, 0)), "Ohio", Double.valueOf(10) }));
		features.add(type.create(new Object[] { gf.createPoint(new Coordinate(1, 1)), "Ohio", Double.valueOf(20) }));
		features.add(type.create(new Object[] { gf.createPoint(new Coordinate(2, 2)), "Iowa", Double.valueOf(5) }));
		FeatureDataset dataset = new FeatureDataset();
		// The in-memory collection is wrapped in a datastore so the dataset reads it through the
		// feature source named after the type, sites.
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource("sites"));
		dataset.setFeatureGeometryType("Point");
		dataset.setFriendlyName("Sites");
		return dataset;
	}

	private static Button finishButton(Control control) {
		// The ampersand that marks a mnemonic is removed before comparing labels; null is returned
		// when no button reads Finish.
		for (Button button : all(control, Button.class))
			if (button.getText().replace("&", "").equals("Finish"))
				return button;
		return null;
	}

	/** Chooses an item of the combo offering it, as a user's choice does */
	private static void choose(Control control, String item) {
		Combo combo = null;
		for (Combo c : all(control, Combo.class))
			if (c.indexOf(item) >= 0)
				combo = c;
		// When no combo offers the item, combo is still null here and the call throws a
		// NullPointerException.
		combo.select(combo.indexOf(item));
		// select notifies no listeners, so a Modify event is sent for the page to pick up the
		// choice.
		combo.notifyListeners(SWT.Modify, new Event());
	}

	/** The controls of the class under the control, in depth-first order */
	private static <T> java.util.List<T> all(Control control, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		// The control itself is added before its children, giving depth-first pre-order.
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(all(child, type));
		return found;
	}
}
