/*
 * Exercises a local repository created in a temporary folder before each test. Shapefiles, an
 * ASCII grid, USGS point text, a table, a default set and a recipe-keyed result are ingested, then
 * read back through retrieveDataset or found with listDatasetPropertiesForType and checked for
 * content. Shapefile helpers write the source files and build the ingest properties. The raster
 * tests build RasterDatasetProperties by hand, with a mapping from the schema registered for their
 * type id. Each test has its own repository folder, so a count such as one dataset of a type holds
 * per test.
 */
package ncsa.gis.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.DefaultSetDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.RasterDatasetProperties;
import ncsa.gis.defaults.DefaultSet;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Shapefiles;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Recipe;
import ncsa.gis.util.RasterUtils;
import ncsa.tools.test.PluginRegistry;

import org.dom4j.tree.DefaultElement;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * Datasets ingested into a local repository, as the ingest wizard does, and read back from it.
 */
public class LocalRepositoryTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One geometry factory serves both the points written into test shapefiles and the points used
	 * to probe rasters.
	 */
	private final GeometryFactory gf = new GeometryFactory();
	private LocalRepository repository;

	@BeforeClass
	public static void registry()
	{
		PluginRegistry.install();
	}

	@Before
	public void createRepository() throws Exception
	{
		// A new repository folder is made for each test and removed by the TemporaryFolder rule
		// afterwards, so no test sees another's datasets.
		repository = LocalRepositories.open(folder.newFolder("repository"));
	}

	@Test
	public void ingestedShapefileIsReadBackAsFeatureDataset() throws Exception
	{
		FeatureDataset dataset = Shapefiles.ingestSites(repository, folder.newFolder("source"), "Test sites");

		// The listing uses the short type name anonymousPoint, while the ingest used the full
		// schema id ncsa.gis.schemas.anonymousPoint.v.1.0; exactly one dataset is expected.
		assertEquals(1, repository.listDatasetPropertiesForType("anonymousPoint").size());
		assertEquals("Test sites", dataset.getFriendlyName());
		List<String> names = new ArrayList<String>();
		for (Object o : dataset.getFeatures()) {
			Feature feature = (Feature) o;
			names.add((String) feature.getAttribute("name"));
			// Every read feature is expected to carry a guid attribute, though the sites shapefile
			// has no guid column.
			assertNotNull(feature.getAttribute(FeatureDataset.FEATURE_GUID));
		}
		// The order of features from the repository is not relied on, so the names are sorted
		// before comparing.
		Collections.sort(names);
		assertEquals("[hospital, school]", names.toString());
	}

	/**
	 * Datasets that name one another by guid (bridges and their cost tables) still match after the
	 * ingest; a feature without a guid gets one.
	 */
	@Test
	public void ingestKeepsTheShapefilesGuids() throws Exception
	{
		// The guid attribute is a nillable String of field length 36, the length expected below
		// for a generated guid.
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
			AttributeTypeFactory.newAttributeType("geom", Point.class),
			AttributeTypeFactory.newAttributeType("guid", String.class, true, 36) }, "bridges");
		File shp = new File(folder.newFolder("source"), "bridges.shp");
		// The second bridge has an empty guid, the case in which the ingest is expected to supply
		// one.
		ShapefileDataStore store = Shapefiles.write(shp, type,
			new Object[] { gf.createPoint(new Coordinate(-90.0, 38.0)), "bridge-1" },
			new Object[] { gf.createPoint(new Coordinate(-89.5, 37.5)), "" });
		DatasetId id = Shapefiles.ingest(repository, shp, store, "Bridges", "ncsa.gis.schemas.anonymousPoint.v.1.0",
			"Point");

		List<String> guids = new ArrayList<String>();
		for (Object o : ((FeatureDataset) repository.retrieveDataset(id, new FakeProgressMonitor(), null)).getFeatures())
			guids.add((String) ((Feature) o).getAttribute(FeatureDataset.FEATURE_GUID));
		// remove returns true only if bridge-1 came back unchanged; the one guid left is then the
		// generated one, checked only by its 36-character length.
		assertTrue(guids.remove("bridge-1"));
		assertEquals(36, guids.get(0).length());
	}

	@Test
	public void ingestedRasterGivesItsValueAtAPoint() throws Exception
	{
		// The grid has 3 columns and 2 rows, a lower-left corner at (-90, 35) and 1-degree cells.
		// Rows are listed top first, so 1 2 3 covers y 36 to 37 and 4 5 6 covers y 35 to 36.
		File asc = new File(folder.newFolder("grid"), "grid.asc");
		FileWriter out = new FileWriter(asc);
		out.write("ncols 3\nnrows 2\nxllcorner -90.0\nyllcorner 35.0\ncellsize 1.0\nNODATA_value -9999\n"
			+ "1 2 3\n4 5 6\n");
		out.close();

		RasterDatasetProperties properties = new RasterDatasetProperties();
		properties.setName("Test grid");
		properties.setTypeId("ncsa.gis.tests.raster");
		properties.setDataFormat("raster");
		properties.setGeometryType("Raster");
		properties.setFeatureTypeName(asc.getName());
		// The mapping is built from the schema descriptor of the test raster type, as
		// Shapefiles.properties does for shapefiles.
		properties.setMapping(new AttributeMap(SchemaProvider.getSchemaDescriptor(properties.getTypeId())));
		// Only the .asc file is passed; the second argument, a data store in the shapefile
		// ingests, is null here.
		DatasetId id = repository.ingest(properties, null, Collections.singletonList(asc.toURI()),
			new FakeProgressMonitor());

		RasterDataset raster = (RasterDataset) repository.retrieveDataset(id, new FakeProgressMonitor(), null);
		// (-88.5, 36.5) lies in column 1 (x -89 to -88) of the top row, which holds 2; (-89.5,
		// 35.5) lies in column 0 of the bottom row, which holds 4.
		assertEquals(2.0, RasterUtils.findRasterPoint(gf.createPoint(new Coordinate(-88.5, 36.5)), raster), 1e-9);
		assertEquals(4.0, RasterUtils.findRasterPoint(gf.createPoint(new Coordinate(-89.5, 35.5)), raster), 1e-9);
	}

	/**
	 * A USGS point raster (a header line, then x y value row by row) east of Greenwich, where x grows
	 * from point to point.
	 */
	@Test
	public void ingestedPointRasterEastOfGreenwichKeepsItsValues() throws Exception
	{
		File txt = new File(folder.newFolder("points"), "points.txt");
		FileWriter out = new FileWriter(txt);
		// The points are 0.5 degrees apart, with x from 28.0 to 29.0 and y falling from 41.0 to
		// 40.5, valued 1 to 6 row by row.
		out.write("x y value\n28.0 41.0 1\n28.5 41.0 2\n29.0 41.0 3\n28.0 40.5 4\n28.5 40.5 5\n29.0 40.5 6\n");
		out.close();

		RasterDatasetProperties properties = new RasterDatasetProperties();
		properties.setName("Test points");
		properties.setTypeId("ncsa.gis.tests.raster");
		properties.setDataFormat("raster");
		properties.setGeometryType("Raster");
		properties.setFeatureTypeName(txt.getName());
		properties.setMapping(new AttributeMap(SchemaProvider.getSchemaDescriptor(properties.getTypeId())));
		DatasetId id = repository.ingest(properties, null, Collections.singletonList(txt.toURI()),
			new FakeProgressMonitor());

		RasterDataset raster = (RasterDataset) repository.retrieveDataset(id, new FakeProgressMonitor(), null);
		// (28.25, 41.25) is expected to give the first point's 1 and (29.25, 40.75) the last
		// point's 6. Both fit 0.5-degree cells whose lower-left corners are the listed points.
		assertEquals(1.0, RasterUtils.findRasterPoint(gf.createPoint(new Coordinate(28.25, 41.25)), raster), 1e-9);
		assertEquals(6.0, RasterUtils.findRasterPoint(gf.createPoint(new Coordinate(29.25, 40.75)), raster), 1e-9);
	}

	/**
	 * A stored table keeps a cell holding a comma whole when it is read back.
	 */
	@Test
	public void storedTableKeepsACellWithAComma() throws Exception
	{
		TableDataset table = new TableDataset();
		// The comma in the second cell is the case under test; the copy read back must return it
		// as one value in column 1.
		table.setTableModel(new DefaultTableModel(new Object[][] { { "1", "a,b" } }, new Object[] { "id", "name" }));
		table.setTypeId("ncsa.gis.tests.table");
		table.setFriendlyName("Names");

		// store ingests with no properties and retrieves by the returned id, so the check runs on
		// what the repository gives back.
		TableDataset read = (TableDataset) LocalRepositories.store(repository, table);
		assertEquals("a,b", read.getTableModel().getValueAt(0, 1));
	}

	/**
	 * Default sets are published without properties, as PublishDefaultSetAction does, and found by
	 * their type, as SynchronizeDefaultsTask does.
	 */
	@Test
	public void publishedDefaultSetIsReadBack() throws Exception
	{
		DefaultSet defaults = new DefaultSet();
		defaults.setName("river defaults");
		// One default, for analysis ncsa.analysis.Flood and parameter depth, is held as a value
		// element with the text 2.5.
		defaults.setDefault("ncsa.analysis.Flood", "depth", new DefaultElement("value").addText("2.5"));
		// Properties and monitor are null and the returned id is not kept, so the dataset is found
		// again only through the listing by type.
		repository.ingest(null, new DefaultSetDataset(defaults), null);

		List<DatasetProperties> found = repository.listDatasetPropertiesForType("defaultset");
		assertEquals(1, found.size());
		// The properties from the listing supply the id used to retrieve the dataset.
		DefaultSetDataset read = (DefaultSetDataset) repository.retrieveDataset(found.get(0).getDatasetUniqueId(),
			new FakeProgressMonitor(), null);
		assertEquals("river defaults", read.getDefaultSetName());
		assertEquals("2.5", read.getDefaultSet().getDefault("ncsa.analysis.Flood", "depth").getText());
	}

	/**
	 * An analysis result is found by the recipe that made it, as the registry looks for a stored
	 * result before running an analysis again; the recipe of another script does not find it.
	 */
	@Test
	public void resultIsFoundOnlyByItsOwnRecipe() throws Exception
	{
		DefaultSet defaults = new DefaultSet();
		defaults.setName("flood result");
		DefaultSetDataset result = new DefaultSetDataset(defaults);
		// The id carries only a recipe, the text of the analysis call; its other two parts are
		// null.
		result.setDataId(new DatasetId(null, null, new Recipe("<flood depth=\"2\"/>")));
		repository.ingest(null, result, null);

		// A new recipe with equal text is found, so matching goes by the recipe's content;
		// changing depth from 2 to 3 is enough to miss.
		assertTrue(repository.hasDataset(new DatasetId(null, null, new Recipe("<flood depth=\"2\"/>"))));
		assertFalse(repository.hasDataset(new DatasetId(null, null, new Recipe("<flood depth=\"3\"/>"))));
	}
}
