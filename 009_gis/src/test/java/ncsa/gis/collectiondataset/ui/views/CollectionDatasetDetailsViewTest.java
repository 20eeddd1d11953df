/*
 * Checks the collection details view, built in a plain shell with a proxy view site, using three
 * point members whose cost and risk are (1,5), (2,2) and (3,3). Widgets are found by walking the
 * control tree: the two axis combos, the KTable and the chart, whose XY dataset is read. The test
 * then pumps the display until the point of series 2, item 2 is drawn, and sends a mouse-up on it.
 * It expects the active member, the table selection and the redrawn chart to follow the click. A
 * second test has members with one property.
 */
package ncsa.gis.collectiondataset.ui.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.datasets.CollectionFeatureDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.ui.chart.composite.CustomChartComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.styling.StyleBuilder;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.data.xy.XYDataset;
import org.junit.After;
import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import de.kupzog.ktable.KTable;

/**
 * The details of a collection dataset: its members' properties in a table and a scatter graph of
 * two of them, with the pairwise optimal members as their own series; a click on a member's point
 * makes it the collection's active dataset and selects its row.
 */
public class CollectionDatasetDetailsViewTest {

	private Shell shell;

	@After
	public void close() {
		if (shell != null)
			shell.dispose();
	}

	@Test
	public void graphAndTableOfTheMembers() throws Exception {
		CollectionFeatureDataset collection = new CollectionFeatureDataset();
		collection.addDataset(member("first"), props("1", "5"));
		collection.addDataset(member("second"), props("2", "2"));
		collection.addDataset(member("third"), props("3", "3"));

		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.setSize(800, 400);
		CollectionDatasetDetailsView view = new CollectionDatasetDetailsView();
		// The view gets the proxy site, then the shell as parent, then the collection; the shell
		// is opened last so the chart can be laid out and painted.
		view.init(site());
		view.createPartControl(shell);
		view.setDataset(collection);
		shell.open();

		// Combos are collected in tree order; the first is expected to show cost (the x axis) and
		// the second risk.
		Combo[] axes = find(shell, Combo.class).toArray(new Combo[0]);
		assertEquals("cost", axes[0].getText());
		assertEquals("risk", axes[1].getText());
		KTable table = find(shell, KTable.class).get(0);
		// Three members with two properties give four rows and three columns, one more of each
		// than the data.
		assertEquals(4, table.getModel().getRowCount());
		assertEquals(3, table.getModel().getColumnCount());

		CustomChartComposite chart = find(shell, CustomChartComposite.class).get(0);
		XYDataset points = chart.getChart().getXYPlot().getDataset();
		assertEquals(3, points.getSeriesCount());
		// (3,3) is beaten in both by (2,2)
		assertEquals(2, points.getItemCount(1));
		// Item 1 of series 1 has x 2.0, the second member's cost. Series 1 is expected to hold
		// (1,5) and (2,2), neither beaten in both properties by another member.
		assertEquals(2.0, points.getXValue(1, 1), 0);

		org.eclipse.swt.graphics.Point third = null;
		// The chart may not have painted yet, so events are dispatched until the point's entity
		// appears or ten seconds pass.
		long end = System.currentTimeMillis() + 10000;
		while (third == null && System.currentTimeMillis() < end) {
			while (Display.getDefault().readAndDispatch()) {
			}
			// The test expects this point to be the third member's, since clicking it must make
			// member index 2 active.
			third = find(chart, 2, 2);
		}
		assertNotNull("point not drawn", third);
		Event click = new Event();
		click.button = 1;
		click.x = third.x;
		click.y = third.y;
		// Only a mouse-up with button 1 is sent, at the entity's pixel; no mouse-down comes before
		// it.
		chart.notifyListeners(SWT.MouseUp, click);

		assertEquals(2, collection.getActiveDatasetIndex());
		assertArrayEquals(new int[] { 3 }, table.getRowSelection());
		XYDataset after = find(shell, CustomChartComposite.class).get(0).getChart().getXYPlot().getDataset();
		// The chart is looked up again after the click; series 0, item 0 is expected at x 3.0, the
		// clicked member's cost.
		assertEquals(3.0, after.getXValue(0, 0), 0);
	}

	/**
	 * Members with a single property: it is the x axis and the y axis stays unchosen.
	 */
	@Test
	public void membersOfOneProperty() throws Exception {
		CollectionFeatureDataset collection = new CollectionFeatureDataset();
		Map<String, String> props = new HashMap<String, String>();
		props.put("cost", "1");
		collection.addDataset(member("first"), props);

		shell = new Shell(Display.getDefault());
		CollectionDatasetDetailsView view = new CollectionDatasetDetailsView();
		view.init(site());
		view.createPartControl(shell);
		view.setDataset(collection);

		Combo[] axes = find(shell, Combo.class).toArray(new Combo[0]);
		assertEquals("cost", axes[0].getText());
		// The y axis left unchosen shows as empty combo text.
		assertEquals("", axes[1].getText());
	}

	/**
	 * Tests every pixel of the chart, column by column, and returns the first whose entity has the
	 * given series and item, or null if none is drawn. This costs one entity lookup per pixel of
	 * the chart's area.
	 */
	private static org.eclipse.swt.graphics.Point find(CustomChartComposite chart, int series, int item) {
		for (int x = 0; x < chart.getSize().x; x++)
			for (int y = 0; y < chart.getSize().y; y++) {
				ChartEntity entity = chart.getEntityAt(x, y);
				if (entity instanceof XYItemEntity && ((XYItemEntity) entity).getSeriesIndex() == series
						&& ((XYItemEntity) entity).getItem() == item)
					return new org.eclipse.swt.graphics.Point(x, y);
			}
		return null;
	}

	private static Map<String, String> props(String cost, String risk) {
		Map<String, String> props = new HashMap<String, String>();
		props.put("cost", cost);
		props.put("risk", risk);
		return props;
	}

	private static FeatureDataset member(String name) throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Point.class) }, "sites");
		FeatureCollection features = FeatureCollections.newCollection();
		// Each member has one feature at (0,0); only the properties given to the collection tell
		// the members apart in the graph.
		features.add(type.create(new Object[] { new GeometryFactory().createPoint(new Coordinate(0, 0)) }));
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource("sites"));
		dataset.setFeatureGeometryType("Point");
		dataset.setFriendlyName(name);
		StyleBuilder styles = new StyleBuilder();
		dataset.setStyle(styles.createStyle(styles.createPointSymbolizer()));
		return dataset;
	}

	/**
	 * Depth-first, a control before its children, with each composite's children taken in the
	 * order getChildren returns them.
	 */
	private static <T> java.util.List<T> find(Control control, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				found.addAll(find(child, type));
		return found;
	}

	/** A view site with no workbench behind it */
	private static IViewSite site() {
		// Each IViewSite call is answered by the handler: equals and hashCode by identity, boolean
		// methods with false, and everything else with null.
		return (IViewSite) Proxy.newProxyInstance(IViewSite.class.getClassLoader(), new Class[] { IViewSite.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("equals"))
							return proxy == args[0];
						if (method.getName().equals("hashCode"))
							return System.identityHashCode(proxy);
						// Boolean.FALSE is needed because a null result for a primitive boolean
						// return would make the proxied call throw.
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}
}
