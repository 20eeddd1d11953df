/*
 * Builds two small layers before each test and stores both in a fresh cache repository: two
 * ten-unit squares named a and b, and three points that hold a people count. Each test sets up one
 * or two nodes through aggregateNode, runs the use case on the platform with a time limit and
 * reads the result back by zone name through valuesByName. Points at (2,2) and (5,5) fall in a and
 * the one at (25,5) in b, which fixes every expected sum and maximum.
 */
package ncsa.analysis.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ncsa.analysis.AnalysisManager;
import ncsa.analysis.State;
import ncsa.analysis.events.AnalysisMessageEvent;
import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.LocalRepositories;

import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * The aggregate analysis as the analysis view runs it: a node of a use case made from its
 * description, given datasets of a repository, compiled into a script by ScriptCompiler and run by
 * ExecutionManager (through AnalysisManager), its result stored in the cache repository and handed
 * back to the node.
 */
public class AggregateAnalysisTest {

	/**
	 * A fresh folder per test, so each test's cache repository starts empty.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GeometryFactory gf = new GeometryFactory();

	/**
	 * The platform is started once for the class; start itself returns early if another test class
	 * already started it.
	 */
	@BeforeClass
	public static void platform() throws Exception {
		AnalysisPlatform.start();
	}

	/**
	 * Rebuilt before every test in that test's cache.
	 */
	private LocalRepository cache;
	private FeatureDataset zones;
	private FeatureDataset sites;

	@Before
	public void datasets() throws Exception {
		cache = LocalRepositories.cache(folder.newFolder("cache"));

		// Zones carry a name, a nillable string with a field length of ten, by which valuesByName
		// keys the result.
		FeatureType zoneType = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("name", String.class, true, 10) }, "zones");
		FeatureCollection features = FeatureCollections.newCollection();
		// Square a spans 0 to 10 on both axes; square b spans 20 to 30 across and 0 to 10 up.
		features.add(zoneType.create(new Object[] { square(0, 0, 10), "a" }));
		features.add(zoneType.create(new Object[] { square(20, 0, 10), "b" }));
		zones = store(features, "ncsa.gis.schemas.anonymousPolygon.v.1.0", "Polygon");

		FeatureType siteType = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("people", Double.class) }, "sites");
		features = FeatureCollections.newCollection();
		// Sites at (2,2) with 1 and (5,5) with 3 lie in a; the one at (25,5) with 5 lies in b.
		features.add(siteType.create(new Object[] { gf.createPoint(new Coordinate(2, 2)), Double.valueOf(1) }));
		features.add(siteType.create(new Object[] { gf.createPoint(new Coordinate(5, 5)), Double.valueOf(3) }));
		features.add(siteType.create(new Object[] { gf.createPoint(new Coordinate(25, 5)), Double.valueOf(5) }));
		sites = store(features, "ncsa.gis.schemas.anonymousPoint.v.1.0", "Point");
	}

	@Test
	public void aggregate() throws Exception {
		UseCase useCase = new UseCase();
		// Sums people into total, so a gets 1 + 3 = 4 and b gets 5.
		AnalysisNode node = aggregateNode(useCase, "total", "Sum", "Totals");
		node.getParameter("polygons").setActualValue(zones);
		// the Execute button is enabled only for a valid use case
		assertTrue(useCase.isValid());

		// Fails the test if the use case has not ended within 60 seconds.
		AnalysisPlatform.run(useCase, 60);

		// The use case's throwable is the assertion message, so a failed run shows its cause.
		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		FeatureDataset result = (FeatureDataset) node.getResultDatasets().get(0);
		assertEquals("Totals", result.getFriendlyName());
		assertEquals("{a=4.0, b=5.0}", valuesByName(result, "total").toString());
	}

	/**
	 * Two aggregations of the same field each see every value once.
	 */
	@Test
	public void twoOperationsOnOneField() throws Exception {
		UseCase useCase = new UseCase();
		AnalysisNode node = aggregateNode(useCase, "total", "Sum", "Totals");
		node.getParameter("polygons").setActualValue(zones);
		// Replaces the single aggregation that aggregateNode set with two over the same people
		// field.
		List<Map<String, String>> fields = new LinkedList<Map<String, String>>();
		for (String[] aggregation : new String[][] { { "total", "Sum" }, { "largest", "Max" } }) {
			Map<String, String> field = new HashMap<String, String>();
			field.put("original_field", "people");
			field.put("field_name", aggregation[0]);
			field.put("field_type", "java.lang.Double");
			field.put("operation", aggregation[1]);
			fields.add(field);
		}
		node.getParameter("aggfields").setActualValue(fields);

		AnalysisPlatform.run(useCase, 60);

		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		FeatureDataset result = (FeatureDataset) node.getResultDatasets().get(0);
		assertEquals("{a=4.0, b=5.0}", valuesByName(result, "total").toString());
		// Max gives a the larger of 1 and 3, and gives b its only value, 5.
		assertEquals("{a=3.0, b=5.0}", valuesByName(result, "largest").toString());
	}

	/**
	 * The result of one analysis feeds the next, connected as the analysis graph connects them.
	 */
	@Test
	public void chainedAnalyses() throws Exception {
		UseCase useCase = new UseCase();
		AnalysisNode totals = aggregateNode(useCase, "total", "Sum", "Totals");
		totals.getParameter("polygons").setActualValue(zones);
		AnalysisNode maxima = aggregateNode(useCase, "largest", "Max", "Maxima");
		// The maxima node aggregates over whatever totals produces, not over the stored zones.
		ParameterNode polygons = maxima.getParameter("polygons");
		polygons.smartSetValue(totals);
		// The parameter takes the node as its value, and the use case also records the connection
		// between them.
		useCase.addAnalysisNodeConnection(totals, polygons);

		AnalysisPlatform.run(useCase, 60);

		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		FeatureDataset result = (FeatureDataset) maxima.getResultDatasets().get(0);
		// The total field of the first result passes through as a polygon attribute, showing the
		// second analysis read the first one's output.
		assertEquals("{a=4.0, b=5.0}", valuesByName(result, "total").toString());
		assertEquals("{a=3.0, b=5.0}", valuesByName(result, "largest").toString());
	}

	/**
	 * An analysis that cannot run fails its node and the use case, and says why in a message.
	 */
	@Test
	public void failingAnalysis() throws Exception {
		UseCase useCase = new UseCase();
		AnalysisNode node = aggregateNode(useCase, "total", "Sum", "Totals");
		node.getParameter("polygons").setActualValue(zones);
		// Clearing the required input makes the use case invalid; it is run anyway to see how
		// execution reports the failure.
		node.getParameter("aggregated").setActualValue(null);
		assertFalse(useCase.isValid());

		AnalysisPlatform.run(useCase, 60);

		assertEquals(State.FAILED, useCase.getCurrentState());
		assertEquals(State.FAILED, node.getCurrentState());
		assertNotNull(useCase.getThrowable());
		// The first event the use case's listener recorded must be the error.
		AnalysisMessageEvent message = (AnalysisMessageEvent) useCase.getEventListener().getEvents().get(0);
		assertEquals(AnalysisMessageEvent.TYPE_ERROR, message.getEventType());
		// Its key names the failing node by unique id.
		assertTrue(message.getKey().contains(node.getUniqueId()));
	}

	/**
	 * @return a new aggregate node of the use case: the sites' people aggregated by the operation
	 *         into the field, the result named
	 */
	private AnalysisNode aggregateNode(UseCase useCase, String field, String operation, String resultName) {
		// One aggregation is a map of the source field on the sites, the new field's name and
		// type, and the operation.
		List<Map<String, String>> fields = new LinkedList<Map<String, String>>();
		Map<String, String> aggregation = new HashMap<String, String>();
		aggregation.put("original_field", "people");
		aggregation.put("field_name", field);
		aggregation.put("field_type", "java.lang.Double");
		aggregation.put("operation", operation);
		fields.add(aggregation);

		// The node takes its parameters from the cached description registered as aggregate.
		AnalysisNode node = useCase.addAnalysisNode(AnalysisManager.getInstance().getCachedAnalysisDescriptions().get(
				"aggregate"));
		node.getParameter("aggregated").setActualValue(sites);
		node.getParameter("aggfields").setActualValue(fields);
		node.getParameter("aggregate.resultName").setActualValue(resultName);
		return node;
	}

	/**
	 * @return the attribute of each feature of the dataset, by the feature's name, in name order
	 */
	private Map<String, Object> valuesByName(FeatureDataset dataset, String attribute) throws Exception {
		// A TreeMap orders by name, so toString gives a fixed string such as {a=4.0, b=5.0}.
		Map<String, Object> values = new TreeMap<String, Object>();
		for (Object o : dataset.getFeatures()) {
			Feature feature = (Feature) o;
			// Each result feature keeps the name of its zone.
			values.put((String) feature.getAttribute("name"), feature.getAttribute(attribute));
		}
		return values;
	}

	private Geometry square(double x, double y, double size) {
		// The ring repeats its first corner at the end to close, and the polygon has no holes.
		return gf.createPolygon(gf.createLinearRing(new Coordinate[] { new Coordinate(x, y),
				new Coordinate(x + size, y), new Coordinate(x + size, y + size), new Coordinate(x, y + size),
				new Coordinate(x, y) }), null);
	}

	/**
	 * @return the features as a dataset of the repository, as a scenario holds them
	 */
	private FeatureDataset store(FeatureCollection features, String typeId, String geometryType)
			throws Exception {
		// The dataset as the repository returns it after storing, which is what the analysis is
		// given.
		return (FeatureDataset) LocalRepositories.store(cache, FeatureDatasets.dataset(features, typeId, geometryType));
	}
}
