/*
 * Ingests the block shapefile with geometry type "MultiPolygon" and opens the unique-values style
 * editor on that layer. It picks the field "name", adds every value and applies, then checks the
 * rules that result. Next it clears the list, adds a value typed into the add-a-value wizard and
 * checks that a single rule remains. As in RangedRestyleTest, the test bundles and palettes are
 * installed only after the ingest.
 */
package ncsa.gis.ui.style.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Shapefiles;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;
import ncsa.tools.test.PluginBundles;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A user gives each value of a field of a polygon shapefile its colour on the unique values tab of
 * the style editor, then adds one value typed by hand; the shapefile's polygons read as
 * multi-polygons.
 */
public class UniqueRestyleTest {

	@org.junit.Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void multiPolygonsTakeUniqueValueColours() throws Exception {
		GisTestSupport.start(folder.newFolder("state"));
		LocalRepository repository = LocalRepositories.open(folder.newFolder("repository"));
		RepositoryManager.getInstance().registerRepository("style data", repository);
		File shp = GisTestSupport.writeBlocks(folder.newFolder("source"));
		// "MultiPolygon" makes the layer read its polygons as multi-polygons, the case under test.
		Scenario scenario = GisTestSupport.withLayer("Styled", Shapefiles.ingest(repository, shp,
				new ShapefileDataStore(shp.toURI().toURL()), "Blocks", GisTestSupport.POLYGON_SCHEMA, "MultiPolygon"));
		PluginBundles.install();
		RangedRestyleTest.copyPalettesIntoBundle();
		GISMapLayer layer = (GISMapLayer) scenario.getMapContext().getLayer(0);

		Shell shell = new Shell(Display.getDefault());
		try {
			UniqueStyleEditorBuilder builder = new UniqueStyleEditorBuilder();
			builder.setLayer(layer);
			builder.build(shell);
			GisTestSupport.choose(shell, "name");
			// Finds the button by its label and fires its Selection event, which acts as a click
			// without any real input.
			for (Button button : GisTestSupport.findAll(shell, Button.class))
				if (button.getText().equals("Add all values"))
					button.notifyListeners(SWT.Selection, new Event());
			builder.updateMap();

			Rule[] rules = layer.getStyle().getFeatureTypeStyles()[0].getRules();
			// One rule for each distinct name, which gives two for the blocks file.
			assertEquals(2, rules.length);
			// Multi-polygon features still get polygon symbolizers.
			for (Rule rule : rules)
				assertTrue(rule.getSymbolizers()[0] instanceof PolygonSymbolizer);

			// a value typed in the add-a-value wizard, not chosen from its list
			GisTestSupport.press(shell, "Remove All");
			// Pressing "Add a value" opens the wizard, so the answer has to be queued before the
			// press.
			GisTestSupport.whenDialogOpens(new GisTestSupport.Answer() {
				public void answer(Shell dialog) {
					// setText on the first combo types a value instead of picking one of its
					// items.
					GisTestSupport.findAll(dialog, Combo.class).get(0).setText("north");
					GisTestSupport.press(dialog, IDialogConstants.FINISH_LABEL);
				}
			});
			GisTestSupport.press(shell, "Add a value");
			builder.updateMap();
			assertEquals(1, layer.getStyle().getFeatureTypeStyles()[0].getRules().length);
		} finally {
			// Disposed in finally so that a failed assertion does not leave the shell open.
			shell.dispose();
		}
	}
}
