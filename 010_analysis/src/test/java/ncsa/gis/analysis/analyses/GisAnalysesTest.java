/*
 * Runs each GIS analysis on small hand-built datasets and checks the numbers, names and type ids
 * of what it produces. Feature inputs come from points and polygons, which name every feature so
 * that valuesByName can look results up by that name. Recipes are either passed to the statically
 * imported result helper, or built by recipe and run through AnalysisManager directly when a test
 * needs the job itself. The plugin registry is installed once for the class, and each test gets a
 * cache repository in a temporary folder of its own before it runs.
 */
package ncsa.gis.analysis.analyses;

import static ncsa.gis.test.Recipes.attribute;
import static ncsa.gis.test.Recipes.dataset;
import static ncsa.gis.test.Recipes.map;
import static ncsa.gis.test.Recipes.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.media.jai.RasterFactory;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.jobs.AnalysisRecipeJob;
import ncsa.gis.map.PropertyMatch;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Recipe;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.types.filters.MatchStatement;
import ncsa.tools.test.PluginRegistry;

import org.geotools.coverage.FactoryFinder;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.filter.FidFilterImpl;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.opengis.filter.Filter;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * Each GIS analysis run from a recipe as the program runs one: by its analysis id, through the
 * gisAnalyses extension, in an AnalysisRecipeJob that also caches the results.
 */
public class GisAnalysesTest {

	/**
	 * Type ids that polygons and points give their datasets; fakeBridgeMaker expects its result to
	 * keep POINT_TYPE.
	 */
	private static final String POLYGON_TYPE = "ncsa.gis.schemas.anonymousPolygon.v.1.0";
	private static final String POINT_TYPE = "ncsa.gis.schemas.anonymousPoint.v.1.0";

	/**
	 * Makes a new folder for each test and deletes it afterwards, so each cache set up in
	 * cacheRepository lives in a folder of its own.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Shared by square and points to build every test geometry.
	 */
	private GeometryFactory gf = new GeometryFactory();

	/**
	 * Runs once before any test, as every analysis is reached through the registered gisAnalyses
	 * extensions.
	 */
	@BeforeClass
	public static void registry() {
		PluginRegistry.install();
	}

	@Before
	public void cacheRepository() throws Exception {
		LocalRepositories.cache(folder.newFolder("cache"));
	}

	@Test
	public void aggregateToPolygon() throws Exception {
		// Square a spans 0 to 10 on both axes, and b spans 20 to 30 by 0 to 10.
		FeatureDataset polygons = polygons("zones", new Object[][] { { square(0, 0, 10), "a" }, { square(20, 0, 10), "b" } });
		// more candidate pairs than the task's ten workers, so the pairs of "a" are split among them
		FeatureDataset points = points("sites", new double[][] { { 2, 2, 1 }, { 5, 5, 3 }, { 25, 5, 5 }, { 50, 50, 7 },
				{ 1, 1, 1 }, { 1, 2, 1 }, { 1, 3, 1 }, { 1, 4, 1 }, { 1, 5, 1 }, { 1, 6, 1 }, { 1, 7, 1 }, { 1, 8, 1 } });
		// Sums the points' value attribute per polygon. Square a gets 1 + 3 from (2,2) and (5,5),
		// plus eight points of 1 along x = 1, so 12. Square b gets only the 5 at (25,5), and the 7
		// at (50,50) lies in neither square.
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("value", "Sum");

		// Each parameter is named by dataset, map or attribute; resultName becomes the result's
		// friendly name, as the last assertion expects.
		Dataset result = result(AggregateToPolygon.ID, "aggregated", dataset("polygon", polygons), dataset("dataset", points),
				map("fields", fields), attribute("resultName", "Sums"));

		Map<String, Object> sums = valuesByName((FeatureDataset) result, "value");
		assertEquals(12.0, ((Number) sums.get("a")).doubleValue(), 1e-9);
		assertEquals(5.0, ((Number) sums.get("b")).doubleValue(), 1e-9);
		assertEquals("Sums", result.getFriendlyName());
	}

	@Test
	public void demSlopeMap() throws Exception {
		// 3 x 3 cells of 0.01 degrees, rising 100 m per column from west to east
		WritableRaster elevation = RasterFactory.createBandedRaster(DataBuffer.TYPE_FLOAT, 3, 3, 1, null);
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 3; x++)
				elevation.setSample(x, y, 0, 100f * x);
		// The envelope starts at longitude -90 and latitude 38 and is 0.03 degrees on each side,
		// so each of the 3 x 3 cells is 0.01 degrees.
		GridCoverage2D coverage = FactoryFinder.getGridCoverageFactory(null).create("dem", elevation,
				new Envelope2D(DefaultGeographicCRS.WGS84, -90, 38, 0.03, 0.03));
		RasterDataset dem = new RasterDataset();
		dem.setGridCoverage(coverage);
		dem.setTypeId("ncsa.gis.schemas.demRaster.v1.0");

		Recipe recipe = recipe(DEMSlopeMapAnalysis.ID, dataset("elevationmap", dem), attribute("resultName", "Slope"),
				attribute("slopemethod", "Zevenbergen and Thorne 1987"));
		// as the DEM slope map wizard asks for its result
		recipe.setDesiredOutput("demSlopeRaster");
		recipe.setResultType("demSlopeRaster");
		// No scenario is passed; the slope raster is read from the returned job instead.
		AnalysisRecipeJob job = AnalysisManager.getInstance().executeAnalysisAndWait(null, recipe);

		RasterDataset slope = (RasterDataset) job.getRequestedResult();
		assertNotNull(slope);
		Raster cells = slope.getGridCoverage().getRenderedImage().getData();
		// dx is 0.01 degree of longitude as metres on a sphere of radius 6378100 m, about 1113.2
		// m. The centre cell's east and west neighbours differ by 200 m over 2 dx, so the expected
		// slope is atan(100 / 1113.2), about 5.13 degrees.
		double dx = 0.01 * Math.PI * 6378100 / 180;
		assertEquals(Math.toDegrees(Math.atan(100 / dx)), cells.getSampleDouble(1, 1, 0), 1e-3);
		// the scenario shows it through its schema's raster style
		assertNotNull(slope.createMapLayer());
	}

	@Test
	public void fakeBridgeMaker() throws Exception {
		// A single point named p2.0 with the value 2.
		FeatureDataset bridges = points("bridges", new double[][] { { 1, 1, 2 } });

		Dataset result = result(FakeBridgeMaker.ID, "result", dataset("dataset", bridges), attribute("nonsense", "copy"));

		// The nonsense attribute copy ends up as the suffix of the result's friendly name, and the
		// point's value comes through unchanged.
		assertEquals("Result-copy", result.getFriendlyName());
		assertEquals(2.0, ((Number) valuesByName((FeatureDataset) result, "value").get("p2.0")).doubleValue(), 1e-9);
		assertEquals(POINT_TYPE, result.getTypeId());
	}

	@Test
	public void featureIntersect() throws Exception {
		FeatureDataset first = polygons("first", new Object[][] { { square(0, 0, 10), "a" } });
		// b overlaps a in the 5 x 5 square from (5,5) to (10,10), an area of 25; c, from 30 to 35,
		// touches nothing, so a single intersection feature is expected.
		FeatureDataset second = polygons("second", new Object[][] { { square(5, 5, 10), "b" }, { square(30, 30, 5), "c" } });

		Dataset result = result(FeatureIntersect.ID, "intersectionResult", dataset("dataset1", first), dataset("dataset2", second));

		FeatureCollection features = ((FeatureDataset) result).getFeatures();
		assertEquals(1, features.size());
		Feature intersection = (Feature) features.iterator().next();
		assertEquals(25.0, intersection.getDefaultGeometry().getArea(), 1e-9);
	}

	@Test
	public void featureIntersectFailsWhenAFeatureCannotBeReadBack() throws Exception {
		FeatureDataset first = polygons("first", new Object[][] { { square(0, 0, 10), "a" } });
		// Here c, from -5 to 5, also overlaps a in a 5 x 5 corner, so the intersection has two
		// features to read back by id.
		FeatureDataset second = polygons("second", new Object[][] { { square(5, 5, 10), "b" }, { square(-5, -5, 10), "c" } });
		// only the first feature looked up by id is still found, as if the other had left the source
		second.setFeatureSource(new CollectionDataStore(second.getFeatures()) {
			// Holds the first feature-id filter the store is asked with. Every later, different id
			// filter gets an empty list, while other filters read the collection as usual.
			Filter found;
			protected List readFeatures(String typeName, Filter filter) {
				if (filter instanceof FidFilterImpl && found == null)
					found = filter;
				return filter instanceof FidFilterImpl && !filter.equals(found) ? new ArrayList() : super.readFeatures(typeName, filter);
			}
		}.getFeatureSource());

		AnalysisRecipeJob job = AnalysisManager.getInstance().executeAnalysisAndWait(null,
				recipe(FeatureIntersect.ID, dataset("dataset1", first), dataset("dataset2", second)));

		// The feature that can't be found shows up as a result status that is not OK.
		assertFalse(job.getResult().isOK());
	}

	@Test
	public void reclassify() throws Exception {
		FeatureDataset buildings = points("buildings", new double[][] { { 1, 1, 2 }, { 2, 2, 9 } });
		MatchClause clause = new MatchClause();
		// One clause: a value of at most 5 marks a feature as low.
		clause.addStatement(new MatchStatement("value", Double.valueOf(5), MatchStatement.LE));
		MatchFilter filter = new MatchFilter();
		filter.addClause(clause);
		PropertyMatch low = new PropertyMatch();
		low.setKey("low");
		low.setMatchFilter(filter);
		MappingDataset mapping = new MappingDataset();
		mapping.getFilterMap().addPropertyMatch(low);

		// With include-found and include-null set, p2.0 (value 2) is expected under low, and p9.0
		// (value 9), which matches no class, under NONE FOUND.
		Dataset result = result(ReclassifyAnalysis.ID, "FragMapAnalysis", dataset("features", buildings),
				dataset("reclassify-mapping", mapping), attribute("include-found", Boolean.TRUE),
				attribute("include-null", Boolean.TRUE));

		Map<String, Object> classes = valuesByName((FeatureDataset) result, "newType");
		assertEquals("low", classes.get("p2.0"));
		assertEquals("NONE FOUND", classes.get("p9.0"));
	}

	private Recipe recipe(String analysisId, AnalysisParameter... parameters) {
		// Keeps the parameters in the order given.
		List<AnalysisParameter> list = new LinkedList<AnalysisParameter>();
		for (AnalysisParameter parameter : parameters)
			list.add(parameter);
		Recipe recipe = new Recipe();
		recipe.setAnalysisId(analysisId);
		recipe.setParameters(list);
		return recipe;
	}

	private Geometry square(double x, double y, double size) {
		// The ring repeats its first corner as its fifth, since a JTS linear ring must be closed;
		// the corners run counter-clockwise from (x, y).
		return gf.createPolygon(gf.createLinearRing(new Coordinate[] { new Coordinate(x, y),
				new Coordinate(x + size, y), new Coordinate(x + size, y + size), new Coordinate(x, y + size),
				new Coordinate(x, y) }), null);
	}

	/**
	 * @param rows geometry and name of each polygon
	 */
	private FeatureDataset polygons(String typeName, Object[][] rows) throws Exception {
		// Each row is passed straight to type.create, so it must hold the geometry, then the name,
		// in that order.
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("name", String.class) }, typeName);
		FeatureCollection features = FeatureCollections.newCollection();
		for (Object[] row : rows)
			features.add(type.create(row));
		return FeatureDatasets.dataset(features, POLYGON_TYPE, "Polygon");
	}

	/**
	 * @param rows x, y and value of each point; its name is "p" and the value
	 */
	private FeatureDataset points(String typeName, double[][] rows) throws Exception {
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("name", String.class),
				AttributeTypeFactory.newAttributeType("value", Double.class) }, typeName);
		FeatureCollection features = FeatureCollections.newCollection();
		// Concatenating the double gives names such as p2.0 for a value of 2; these are the keys
		// the tests look results up by.
		for (double[] row : rows)
			features.add(type.create(new Object[] { gf.createPoint(new Coordinate(row[0], row[1])), "p" + row[2],
					Double.valueOf(row[2]) }));
		return FeatureDatasets.dataset(features, POINT_TYPE, "Point");
	}

	/**
	 * @return the attribute of each feature of the dataset, by the feature's name
	 */
	private Map<String, Object> valuesByName(FeatureDataset dataset, String attribute) throws Exception {
		// Features with the same name overwrite each other, leaving the value of the last one
		// read.
		Map<String, Object> values = new HashMap<String, Object>();
		for (Object o : dataset.getFeatures()) {
			Feature feature = (Feature) o;
			values.put((String) feature.getAttribute("name"), feature.getAttribute(attribute));
		}
		return values;
	}
}
