package ncsa.gis.ui.geotools.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.tools.test.PluginRegistry;

import org.geotools.data.FeatureStore;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

/**
 * The map view's 2D renderer draws the map of a scenario holding an ingested polygon dataset.
 */
public class MapPaneRendererTest {

	private static final String POLYGON_SCHEMA = "ncsa.gis.schemas.anonymousPolygon.v.1.0";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void drawsScenarioDatasetFeatures() throws Exception {
		PluginRegistry.install();
		RepositoryManager.getInstance().setStateLocation(folder.newFolder("state").getPath());
		LocalRepository cache = repository(folder.newFolder("cache"));
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
		LocalRepository repository = repository(folder.newFolder("repository"));
		RepositoryManager.getInstance().registerRepository("map data", repository);
		DatasetId id = ingestSquares(repository, folder.newFolder("source"));

		Scenario scenario = new Scenario();
		scenario.setName("Drawn");
		scenario.realizeAndWait();
		scenario.addDataset(RegistryHelper.loadDataset(scenario, id));
		// The layer is made in a background job.
		for (int i = 0; i < 100 && scenario.getMapContext().getLayerCount() == 0; i++)
			Thread.sleep(100);
		assertEquals(1, scenario.getMapContext().getLayerCount());

		MapPaneRenderer renderer = new MapPaneRenderer(null, 200, 200);
		renderer.setScenario(scenario, scenario.getRendererContext());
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

	private LocalRepository repository(File location) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, location.getPath());
		LocalRepository repository = new LocalRepository();
		repository.setConnectionParameters(params);
		repository.initializeConnection(params);
		return repository;
	}

	private static Polygon square(GeometryFactory gf, double x, double y, double side) {
		return gf.createPolygon(gf.createLinearRing(new Coordinate[] { new Coordinate(x, y), new Coordinate(x + side, y),
				new Coordinate(x + side, y + side), new Coordinate(x, y + side), new Coordinate(x, y) }), null);
	}

	private DatasetId ingestSquares(LocalRepository repository, File folder) throws Exception {
		GeometryFactory gf = new GeometryFactory();
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Polygon.class),
				AttributeTypeFactory.newAttributeType("name", String.class, true, 20) }, "block");
		File shp = new File(folder, "block.shp");
		ShapefileDataStore store = new ShapefileDataStore(shp.toURI().toURL());
		store.createSchema(type);
		FeatureCollection features = FeatureCollections.newCollection();
		features.add(type.create(new Object[] { square(gf, -90, 38, 1), "north" }));
		features.add(type.create(new Object[] { square(gf, -88.5, 37, 0.5), "south" }));
		((FeatureStore) store.getFeatureSource(store.getTypeNames()[0])).addFeatures(features);
		FileWriter prj = new FileWriter(new File(folder, "block.prj"));
		prj.write("GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
				+ "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]");
		prj.close();

		GISDatasetProperties properties = new GISDatasetProperties();
		properties.setName("Block");
		properties.setTypeId(POLYGON_SCHEMA);
		properties.setDataFormat("shapefile");
		properties.setGeometryType("Polygon");
		properties.setFeatureTypeName(store.getTypeNames()[0]);
		properties.setMapping(new AttributeMap(SchemaProvider.getSchemaDescriptor(POLYGON_SCHEMA)));
		List<URI> files = new ArrayList<URI>();
		for (String extension : new String[] { "shp", "shx", "dbf", "prj" })
			files.add(new File(folder, "block." + extension).toURI());
		return repository.ingest(properties, store, files, null);
	}
}
