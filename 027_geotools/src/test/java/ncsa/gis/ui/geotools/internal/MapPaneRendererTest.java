package ncsa.gis.ui.geotools.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Scenarios;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.GisTestSupport;
import ncsa.tools.test.PluginRegistry;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.event.MapBoundsEvent;
import org.geotools.map.event.MapBoundsListener;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The map view's 2D renderer draws the map of a scenario holding an ingested polygon dataset.
 */
public class MapPaneRendererTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void drawsScenarioDatasetFeatures() throws Exception {
		PluginRegistry.install();
		Scenarios.start(folder.newFolder("state"));
		LocalRepository repository = LocalRepositories.open(folder.newFolder("repository"));
		RepositoryManager.getInstance().registerRepository("map data", repository);
		File shp = GisTestSupport.writeBlocks(folder.newFolder("source"));
		Scenario scenario = GisTestSupport.withLayer("Drawn", GisTestSupport.ingest(repository, shp, "Block"));

		final MapPaneRenderer renderer = new MapPaneRenderer(null, 200, 200);
		// added first, as the map view's width label is: it reads the area the pane has taken
		final ReferencedEnvelope[] read = new ReferencedEnvelope[1];
		scenario.getMapContext().addMapBoundsListener(new MapBoundsListener() {
			public void mapBoundsChanged(MapBoundsEvent event) {
				read[0] = renderer.getMapArea();
			}
		});
		renderer.setScenario(scenario, scenario.getRendererContext());
		assertSame(scenario.getMapContext().getAreaOfInterest(), read[0]);
		renderer.setBackground(Color.WHITE);
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		renderer.paint(g);
		g.dispose();

		// The map spans both squares: the north one fills the upper left quarter, the upper right
		// quarter is empty.
		assertTrue(image.getRGB(50, 50) != Color.WHITE.getRGB());
		assertEquals(Color.WHITE.getRGB(), image.getRGB(150, 50));
	}
}
