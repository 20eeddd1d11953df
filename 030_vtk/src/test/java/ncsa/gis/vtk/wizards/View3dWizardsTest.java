/*
 * Runs the 3D bar and tube wizards in a WizardDialog on one-feature layers built in memory. It
 * presses Finish by firing that button's Selection event, then reads back the semantic type
 * identifiers the wizards wrote into the layer's first feature type style. Bar identifiers take
 * the form "maeviz-3DBar:" followed by field, color and order, separated by colons; tube
 * identifiers carry a scaling factor. A further test checks that the VTK canvas throws a
 * RenderingException when a layer is multipoint. Each test builds its own layer, so no style state
 * is shared between them.
 */
package ncsa.gis.vtk.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.RenderingException;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.RendererContext;
import ncsa.gis.vtk.TestPlugin;
import ncsa.gis.vtk.internal.VTKCanvas;
import ncsa.gis.vtk.wizards.bars.View3dBarWizard;
import ncsa.gis.vtk.wizards.tubes.View3dTubeWizard;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.styling.StyleBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;

/**
 * A user finishes the 3D bar wizard on a point layer and the 3D tube wizard on a line layer; each
 * records its setting in the layer's style, which the 3D view reads.
 */
public class View3dWizardsTest {

	private static final GeometryFactory GF = new GeometryFactory();

	/**
	 * TestPlugin.start creates the plugin only while none exists, so every test uses the same
	 * in-memory settings.
	 */
	@BeforeClass
	public static void plugin() {
		TestPlugin.start();
	}

	@Test
	public void barWizardStoresCheckedFieldAsBar() throws Exception {
		GISMapLayer layer = layer("Point", Point.class, GF.createPoint(new Coordinate(-89, 38)));
		Shell shell = new Shell(Display.getDefault());
		try {
			WizardDialog dialog = new WizardDialog(shell, new View3dBarWizard(layer));
			dialog.create();
			// check the "loss" field, the first numeric one
			Table fields = (Table) dialog.getCurrentPage().getControl();
			TableItem item = fields.getItem(0);
			item.setChecked(true);
			Event check = new Event();
			check.detail = SWT.CHECK;
			check.item = item;
			fields.notifyListeners(SWT.Selection, check);
			// Moves to the second page, which the wizard expects to be shown before Finish.
			dialog.showPage(dialog.getCurrentPage().getNextPage());
			finish(dialog);
		} finally {
			shell.dispose();
		}
		// green, the first color of the good-to-bad scale, and bar order 1
		assertTrue(ids(layer).toString(), ids(layer).contains("maeviz-3DBar:loss:#00FF00:1"));
	}

	/**
	 * The wizard opens on a layer whose style already holds a bar: its field comes checked.
	 */
	@Test
	public void barWizardChecksExistingBar() throws Exception {
		GISMapLayer layer = layer("Point", Point.class, GF.createPoint(new Coordinate(-89, 38)));
		// Gives the layer a bar for "loss" before the wizard opens, in another color than the
		// default, as if saved from an earlier run.
		layer.getStyle().getFeatureTypeStyles()[0].setSemanticTypeIdentifiers(new String[] { "maeviz-type:simple",
				"maeviz-3DBar:loss:#FF0000:1" });
		Shell shell = new Shell(Display.getDefault());
		try {
			WizardDialog dialog = new WizardDialog(shell, new View3dBarWizard(layer));
			dialog.create();
			assertTrue(((Table) dialog.getCurrentPage().getControl()).getItem(0).getChecked());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * A user checks three fields and moves the third bar to the bottom; the bar that was there
	 * takes a place of its own.
	 */
	@Test
	public void barWizardKeepsOrdersDistinct() throws Exception {
		// The extra "area" field gives three numeric fields: loss, count and area.
		GISMapLayer layer = layer("Point", Point.class, GF.createPoint(new Coordinate(-89, 38)), "area");
		Shell shell = new Shell(Display.getDefault());
		try {
			WizardDialog dialog = new WizardDialog(shell, new View3dBarWizard(layer));
			dialog.create();
			Table fields = (Table) dialog.getCurrentPage().getControl();
			for (TableItem item : fields.getItems()) {
				item.setChecked(true);
				Event check = new Event();
				check.detail = SWT.CHECK;
				check.item = item;
				fields.notifyListeners(SWT.Selection, check);
			}
			dialog.showPage(dialog.getCurrentPage().getNextPage());
			// Child 11 is picked by its position in the page's layout, so any change to that order
			// points this at another control. select fires no event, so one is sent.
			Combo area = (Combo) ((Composite) dialog.getCurrentPage().getControl()).getChildren()[11];
			area.select(0);
			area.notifyListeners(SWT.Selection, new Event());
			finish(dialog);
		} finally {
			shell.dispose();
		}
		Set<String> orders = new HashSet<String>();
		// The order is whatever follows the last colon of a bar identifier.
		for (String id : ids(layer))
			if (id.startsWith("maeviz-3DBar:"))
				orders.add(id.substring(id.lastIndexOf(':') + 1));
		// Three bars whose orders make exactly 1, 2 and 3 have no order shared between them.
		assertEquals(new HashSet<String>(Arrays.asList("1", "2", "3")), orders);
	}

	@Test
	public void tubeWizardStoresScalingFactor() throws Exception {
		GISMapLayer layer = layer("LineString", LineString.class,
				GF.createLineString(new Coordinate[] { new Coordinate(-89, 38), new Coordinate(-88, 38) }));
		Shell shell = new Shell(Display.getDefault());
		try {
			WizardDialog dialog = new WizardDialog(shell, new View3dTubeWizard(layer));
			dialog.create();
			// The first button found depth-first on the page is the one turned on.
			Button on = (Button) find(dialog.getCurrentPage().getControl(), Button.class);
			on.setSelection(true);
			on.notifyListeners(SWT.Selection, new Event());
			finish(dialog);
		} finally {
			shell.dispose();
		}
		// The message shows every identifier when the expected one is missing.
		assertTrue(ids(layer).toString(), ids(layer).contains("maeviz-3DTube:0.0005"));
	}

	/**
	 * The 3D view of a project with a multipoint layer, which it has no geometry for, reports a
	 * rendering failure that the view logs.
	 */
	@Test(expected = RenderingException.class)
	public void viewReportsLayerItCannotDraw() throws Exception {
		PluginRegistry.install();
		// The multipoint layer is the only layer in the context, so draw reaches it.
		RendererContext context = new RendererContext(null);
		context.getMapContext().addLayer(layer("MultiPoint", MultiPoint.class,
				GF.createMultiPoint(new Coordinate[] { new Coordinate(-89, 38) })));
		VTKCanvas canvas = new VTKCanvas(10, 10);
		canvas.setScenario(null, context);
		// The expected exception is declared on the annotation, so reaching the end without it
		// fails the test.
		canvas.draw();
	}

	/**
	 * Presses Finish, as the user does.
	 */
	private static void finish(WizardDialog dialog) {
		IWizard wizard = dialog.getCurrentPage().getWizard();
		// Checked first, so that a disabled Finish fails here instead of the click doing nothing.
		assertTrue(wizard.canFinish());
		Button finish = (Button) find(dialog.getShell(), Button.class, IDialogConstants.FINISH_LABEL);
		finish.notifyListeners(SWT.Selection, new Event());
		// A finished dialog closes, which leaves its shell null or disposed.
		assertTrue(dialog.getShell() == null || dialog.getShell().isDisposed());
	}

	private static List<String> ids(GISMapLayer layer) {
		// Only the first feature type style is read, which is where the wizards write.
		return Arrays.asList(layer.getStyle().getFeatureTypeStyles()[0].getSemanticTypeIdentifiers());
	}

	/**
	 * A layer of one feature with a name, two numeric fields and any more numeric fields named, in
	 * the default point or line style.
	 */
	private static GISMapLayer layer(String geometryType, Class<? extends Geometry> binding, Geometry geometry,
			String... more) throws Exception {
		List<AttributeType> attributes = new ArrayList<AttributeType>(Arrays.asList(
				AttributeTypeFactory.newAttributeType("the_geom", binding),
				AttributeTypeFactory.newAttributeType("name", String.class),
				AttributeTypeFactory.newAttributeType("loss", Double.class),
				AttributeTypeFactory.newAttributeType("count", Integer.class)));
		// The values follow the order of the attributes: geometry, "a", 2.5 and 3.
		List<Object> values = new ArrayList<Object>(Arrays.asList(geometry, "a", new Double(2.5), new Integer(3)));
		// Each extra name adds a Double attribute with the value 1.
		for (String name : more) {
			attributes.add(AttributeTypeFactory.newAttributeType(name, Double.class));
			values.add(new Double(1));
		}
		FeatureType type = FeatureTypeBuilder.newFeatureType(attributes.toArray(new AttributeType[attributes.size()]),
				"things");
		FeatureCollection features = FeatureCollections.newCollection();
		features.add(type.create(values.toArray()));
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource());
		dataset.setFeatureGeometryType(geometryType);
		StyleBuilder sb = new StyleBuilder();
		// Only a Point binding gets a point symbolizer; anything else, MultiPoint included, gets a
		// line symbolizer.
		GISMapLayer layer = new GISMapLayer(dataset.getFeatureSource(), sb.createStyle(binding == Point.class ? sb
				.createPointSymbolizer() : sb.createLineSymbolizer()));
		// The identifiers are reset to just "maeviz-type:simple", so whatever the wizard adds can
		// be told apart.
		layer.getStyle().getFeatureTypeStyles()[0].setSemanticTypeIdentifiers(new String[] { "maeviz-type:simple" });
		layer.setDataset(dataset);
		return layer;
	}

	private static Control find(Control control, Class<? extends Control> kind) {
		return find(control, kind, null);
	}

	/**
	 * A non-null text is compared through a Button cast, so it is meant only for kind Button. The
	 * search is depth-first and the first match wins.
	 */
	private static Control find(Control control, Class<? extends Control> kind, String text) {
		if (kind.isInstance(control) && (text == null || text.equals(((Button) control).getText())))
			return control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, kind, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
