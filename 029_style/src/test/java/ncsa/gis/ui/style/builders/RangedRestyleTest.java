package ncsa.gis.ui.style.builders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Shapefiles;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.geotools.internal.MapPaneRenderer;
import ncsa.gis.util.RangeEntry;
import ncsa.gis.util.StyleXMLUtils;
import ncsa.tools.test.PluginBundles;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.styling.Rule;
import org.geotools.styling.Style;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

/**
 * A user restyles a polygon layer on the ranged tab of the style editor: first by equal intervals
 * of a field, then by quantiles, applying each to the map.
 */
public class RangedRestyleTest {

	@org.junit.Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void restylesByEqualIntervalsThenQuantiles() throws Exception {
		PluginRegistry.install();
		if (UIPlugin.getDefault() == null)
			new UIPlugin();
		Scenario scenario = scenarioWithSquares();
		// The test bundles answer Platform.getBundle, which the editor needs for its palettes, but hold
		// no entries of their own, so the ingest's schema lookups must run before they are installed.
		PluginBundles.install();
		copyPalettesIntoBundle();
		GISMapLayer layer = (GISMapLayer) scenario.getMapContext().getLayer(0);

		Shell shell = new Shell(Display.getDefault());
		try {
			RangedStyleEditorBuilder builder = new RangedStyleEditorBuilder();
			builder.setLayer(layer);
			builder.build(shell);

			// equal intervals by default: (100 - 1) / 3 = 33 wide
			GisTestSupport.choose(shell, "value");
			builder.updateMap();
			assertRanges(layer.getStyle(), new double[] { 1, 34, 67 }, new double[] { 34, 67, 100 });
			BufferedImage equal = draw(scenario);

			// 4 values in 3 classes start at the values of index 0, 4/3 = 1 and 8/3 = 2
			GisTestSupport.choose(shell, "Quantile");
			builder.updateMap();
			assertRanges(layer.getStyle(), new double[] { 1, 2, 3 }, new double[] { 2, 3, 100 });
			BufferedImage quantile = draw(scenario);

			// The square of value 2 moves from the first class to the second; that of 100 stays last.
			assertTrue(equal.getRGB(75, 25) != quantile.getRGB(75, 25));
			assertEquals(equal.getRGB(75, 75), quantile.getRGB(75, 75));
			assertTrue(equal.getRGB(75, 75) != Color.WHITE.getRGB());
		} finally {
			shell.dispose();
		}
	}

	private static void assertRanges(Style style, double[] min, double[] max) {
		Rule[] rules = style.getFeatureTypeStyles()[0].getRules();
		assertEquals(min.length, rules.length);
		for (int i = 0; i < rules.length; i++) {
			RangeEntry range = StyleXMLUtils.getRangeEntry(rules[i]);
			assertEquals("value", range.fieldName);
			assertEquals(min[i], range.min, 1e-9);
			assertEquals(max[i], range.max, 1e-9);
		}
	}

	private static BufferedImage draw(Scenario scenario) {
		MapPaneRenderer renderer = new MapPaneRenderer(null, 100, 100);
		renderer.setScenario(scenario, scenario.getRendererContext());
		renderer.setBackground(Color.WHITE);
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		renderer.paint(g);
		g.dispose();
		return image;
	}

	/**
	 * The editor reads its palettes as entries of its bundle, which the test bundles hold only on
	 * their class path.
	 */
	static void copyPalettesIntoBundle() throws Exception {
		String location = Platform.getBundle("ncsa.gis.ui.style").getLocation();
		File target = new File(new File(new URI(location.substring("reference:".length()))), "resources");
		target.mkdirs();
		File source = new File(RangeEditor.class.getResource("/resources").toURI());
		for (File palette : source.listFiles()) {
			File copy = new File(target, palette.getName());
			if (!copy.exists())
				Files.copy(palette.toPath(), copy.toPath());
		}
	}

	/**
	 * A scenario with one layer of four squares in a 2 by 2 grid, their values 1 and 2 on top, 3
	 * and 100 below.
	 */
	private Scenario scenarioWithSquares() throws Exception {
		RepositoryManager.getInstance().setStateLocation(folder.newFolder("state").getPath());
		LocalRepositories.cache(folder.newFolder("cache"));
		LocalRepository repository = LocalRepositories.open(folder.newFolder("repository"));
		RepositoryManager.getInstance().registerRepository("style data", repository);

		GeometryFactory gf = new GeometryFactory();
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Polygon.class),
				AttributeTypeFactory.newAttributeType("value", Double.class) }, "squares");
		File shp = new File(folder.newFolder("source"), "squares.shp");
		ShapefileDataStore store = Shapefiles.write(shp, type, new Object[] { square(gf, 0, 1), new Double(1) },
				new Object[] { square(gf, 1, 1), new Double(2) }, new Object[] { square(gf, 0, 0), new Double(3) },
				new Object[] { square(gf, 1, 0), new Double(100) });
		Shapefiles.writeWgs84(shp);
		return GisTestSupport.withLayer("Styled", Shapefiles.ingest(repository, shp, store, "Squares",
				GisTestSupport.POLYGON_SCHEMA, "Polygon"));
	}

	private static Polygon square(GeometryFactory gf, double x, double y) {
		return GisTestSupport.square(gf, x, y, 1);
	}
}
