/*
 * The network-based seismic retrofit is run end to end through AnalysisPlatform. Every input is
 * first stored in a local repository cache; after the run, every dataset the cache lists is read
 * back by friendly name, and the test checks the chosen retrofit, the total system travel time
 * table and a link's day-0 capacity. platform() has to run first: it starts the analysis platform,
 * creates the cache that store writes into, and installs a bundle holding the assignment program
 * in an OSGi framework. A second test calls OptDirect directly, with a stub assignment whose
 * travel time never changes.
 */
package ncsa.maeviz.nbsr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.State;
import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.network.AbstractTrafficAssignment;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.network.datasets.Node;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.LocalRepositories;
import ncsa.maeviz.nbsr.optimization.OptDirect;
import ncsa.maeviz.nbsr.tasks.DamagedTranspNetwork;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

/**
 * The network-based seismic retrofit run as the analysis view runs it, with static traffic
 * assignment by the program the ncsa.maeviz.duecpp bundle ships, on a road network of two routes
 * from node 0 to node 2: the direct link, which a bridge carries, and the way through node 1. The
 * bridge keeps 10% of its link's capacity on day 0 unretrofitted and 80% with a steel jacket.
 */
public class NetworkBasedSeismicRetrofitTest {

	/**
	 * The temporary folder holds the cache, the OSGi storage and the bundle jar; each test gets a
	 * fresh one.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GeometryFactory gf = new GeometryFactory();

	/**
	 * Null until platform() assigns it; store and the reading of results both depend on it.
	 */
	private LocalRepository cache;

	@Test
	public void retrofitWithinTheBudgetLowersTheTravelTime() throws Exception {
		// Must come before any input is built, since the builders store into the cache it creates.
		platform();
		AnalysisNode node = AnalysisPlatform.node("nbsr");
		UseCase useCase = node.getUseCase();
		node.getParameter("roadnetwork").setActualValue(roads());
		// Bridge b1's cost for each retrofit scheme: SJ costs 50 and the other four cost 70. With
		// the budget of 60 set below, only the steel jacket fits (50 <= 60 < 70), hence the
		// expected scheme "sj".
		node.getParameter("bridgeRetrofitCostEstimate").setActualValue(
				features("costs", new String[] { "EB", "RC", "SE", "SJ", "SK" }, 70.0, 70.0, 70.0, 50.0, 70.0));
		// A LinkedHashMap keeps the two entries in the order they are put.
		Map<String, Dataset> functionality = new LinkedHashMap<String, Dataset>();
		// b1 keeps 10% of its link on day 0 without retrofit and 80% with a steel jacket; both are
		// full from day 7.
		functionality.put("Non-Retrofit Fragility ID Code", functionality(10.0));
		functionality.put("Steel Jacket Retrofit Fragility ID Code", functionality(80.0));
		node.getParameter("bridgeFunctionalityMap").setActualValue(functionality);
		// trips from node 0 to node 2, numbered from 1 as the assignment numbers them
		TableDataset od = new TableDataset();
		od.setTableModel(new DefaultTableModel(new String[][] { { "1", "3", "1500" } }, new String[] { "from", "to",
				"trips" }));
		// The od table is marked with the nbsr od-table schema before it is stored as the odTable
		// input.
		od.setTypeId("ncsa.maeviz.nbsr.schemas.odTable.v1.0");
		od.setFriendlyName("od");
		node.getParameter("odTable").setActualValue(store(od));
		node.getParameter("totalBudget").setActualValue(Double.valueOf(60));
		// Only day 7 is asked for as the timespan.
		node.getParameter("timespan").setActualValue(Arrays.asList("day7"));
		assertTrue(useCase.isValid());
		AnalysisPlatform.run(useCase, 120);
		// If the run ends in any state but DONE, the failure message shows the use case's
		// throwable.
		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());

		Map<String, Dataset> results = new HashMap<String, Dataset>();
		// Inputs and results alike are read back; a later dataset with the same friendly name
		// replaces an earlier one in the map.
		for (DatasetProperties result : cache.listAllDatasetProperties()) {
			Dataset dataset = cache.retrieveDataset(result.getDatasetUniqueId(), new FakeProgressMonitor(), null);
			results.put(dataset.getFriendlyName(), dataset);
		}
		// Exactly one retrofit is chosen, with the scheme name in lower case.
		Object[] retrofits = ((FeatureDataset) results.get("Retrofits within the budget")).getFeatures().toArray();
		assertEquals(1, retrofits.length);
		assertEquals("sj", ((Feature) retrofits[0]).getAttribute("retscheme"));
		DefaultTableModel tstt = ((TableDataset) results.get("Total system travel time")).getTableModel();
		// The table has two rows, and the first is labelled "day 0".
		assertEquals(2, tstt.getRowCount());
		assertEquals("day 0", tstt.getValueAt(0, 0));
		// without retrofit (a) the traffic takes the long way; with it (b) it takes the bridge again
		double withoutRetrofit = Double.parseDouble((String) tstt.getValueAt(0, 2));
		double withRetrofit = Double.parseDouble((String) tstt.getValueAt(0, 4));
		assertTrue(withoutRetrofit + " > " + withRetrofit, withoutRetrofit > withRetrofit);
		FeatureDataset flows = (FeatureDataset) results.get("Retrofit link flows");
		for (Object o : flows.getFeatures()) {
			Feature link = (Feature) o;
			// l02 is the direct link that carries the bridge; 100 is 10% of its capacity of 1000,
			// the bridge's day-0 functionality without retrofit.
			if ("l02".equals(link.getAttribute("guid")))
				assertEquals(100.0, ((Number) link.getAttribute("day0acap")).doubleValue(), 1e-6);
		}
	}

	/**
	 * The direct method on two bridges of one link: losing either gives the same travel time, and
	 * the budget covers both, so both are retrofitted.
	 */
	@Test
	public void directMethodRetrofitsBridgesOfEqualTravelTime() throws Exception {
		// A single link l01 with a capacity of 1000 joins nodes 0 and 1, and both bridges sit on
		// it.
		Map<Integer, Node> nodes = new HashMap<Integer, Node>();
		nodes.put(0, new Node(0, "n0"));
		nodes.put(1, new Node(1, "n1"));
		Link link = new Link(0, "l01", nodes.get(0), nodes.get(1));
		Map<String, Double> capacity = new HashMap<String, Double>();
		capacity.put("capacity", 1000.0);
		link.setValues(capacity);
		Map<Integer, Link> links = new HashMap<Integer, Link>();
		links.put(0, link);
		Map<String, String> bridgeLinks = new HashMap<String, String>();
		Map<String, Map<String, Double>> functionality = new HashMap<String, Map<String, Double>>();
		Map<String, Map<String, Double>> costs = new HashMap<String, Map<String, Double>>();
		for (String bridge : new String[] { "b1", "b2" }) {
			bridgeLinks.put(bridge, "l01");
			functionality.put(bridge, new HashMap<String, Double>());
			// Functionality keys are the scheme prefix, a dash and the day, such as "no-day0" or
			// "sj-day30": 10 without retrofit and 80 with a steel jacket on every day.
			for (String day : new String[] { "day0", "day1", "day3", "day7", "day30" }) {
				functionality.get(bridge).put("no-" + day, 10.0);
				functionality.get(bridge).put("sj-" + day, 80.0);
			}
			costs.put(bridge, new HashMap<String, Double>());
			// Each bridge's steel jacket costs 10.
			costs.get(bridge).put("sj", 10.0);
		}
		// the same network gives the same travel time
		AbstractTrafficAssignment assignment = new AbstractTrafficAssignment() {
			public void execute() {
				// Every assignment gives a travel time of 5000, whichever bridges are damaged.
				setTstt(5000);
			}
		};
		// The budget of 100 covers both jackets (10 + 10 = 20). The scheme is "sj", and day0 is
		// the day being optimised.
		OptDirect direct = new OptDirect(assignment, new DamagedTranspNetwork(new Graph(links, nodes, null, null),
				functionality, bridgeLinks), 100, costs, "sj", "day0");
		direct.execute(new FakeProgressMonitor());
		// Both bridges are expected in the optimized scheme.
		assertEquals(2, direct.getOptimizedRetrofitScheme().size());
	}

	/**
	 * Links 0-2 (10 miles, with the bridge), 0-1 (5 miles) and 1-2 (5.5 miles), 60 miles/hour, one
	 * lane of 1000 vehicles/hour.
	 */
	private Dataset roads() throws Exception {
		FeatureType linkType = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", LineString.class),
				AttributeTypeFactory.newAttributeType("guid", String.class, true, 36),
				AttributeTypeFactory.newAttributeType("freeflowsp", Double.class),
				AttributeTypeFactory.newAttributeType("lanes", Integer.class),
				AttributeTypeFactory.newAttributeType("len_mile", Double.class),
				AttributeTypeFactory.newAttributeType("alpha", Double.class),
				AttributeTypeFactory.newAttributeType("beta", Double.class),
				AttributeTypeFactory.newAttributeType("capacity", Double.class) }, "roads");
		FeatureType nodeType = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Point.class),
				AttributeTypeFactory.newAttributeType("guid", String.class, true, 36) }, "roads_node");
		// Node 0 sits at (0, 0), node 1 at (0.05, 0.05) and node 2 at (0.1, 0).
		double[][] places = { { 0, 0 }, { 0.05, 0.05 }, { 0.1, 0 } };
		// Index i of ends becomes link id i, and its guid joins the two end nodes, so link 0 is
		// "l02".
		int[][] ends = { { 0, 2 }, { 0, 1 }, { 1, 2 } };
		double[] miles = { 10, 5, 5.5 };
		FeatureCollection nodeFeatures = FeatureCollections.newCollection();
		FeatureCollection linkFeatures = FeatureCollections.newCollection();
		Map<Integer, Node> nodes = new HashMap<Integer, Node>();
		Map<Integer, Link> links = new HashMap<Integer, Link>();
		for (int i = 0; i < places.length; i++) {
			nodes.put(i, new Node(i, "n" + i));
			nodeFeatures.add(nodeType.create(new Object[] { point(places[i]), "n" + i }));
		}
		// Graph nodes and links are made in the same loops as their features, so id i and guid
		// always match. At 60 miles/hour the direct 10 miles take 10 minutes at free flow, against
		// 10.5 minutes for the 5 + 5.5 miles through node 1.
		for (int i = 0; i < ends.length; i++) {
			String guid = "l" + ends[i][0] + ends[i][1];
			links.put(i, new Link(i, guid, nodes.get(ends[i][0]), nodes.get(ends[i][1])));
			// Every link gets a free-flow speed of 60, 1 lane, its length in miles, alpha 0.15,
			// beta 4.0 and a capacity of 1000.
			linkFeatures.add(linkType.create(new Object[] {
					gf.createLineString(new Coordinate[] { coordinate(places[ends[i][0]]),
							coordinate(places[ends[i][1]]) }), guid, 60.0, 1, miles[i], 0.15, 4.0, 1000.0 }));
		}
		// The network joins the link and node feature sources with a Graph built from the same
		// ids.
		NetworkDataset network = new NetworkDataset();
		network.setFeatureSource(new CollectionDataStore(linkFeatures).getFeatureSource("roads"));
		network.setNodeFS(new CollectionDataStore(nodeFeatures).getFeatureSource("roads_node"));
		network.setGraph(new Graph(links, nodes, null, null));
		network.setFeatureGeometryType("LineString");
		network.setTypeId("ncsa.gis.network.schemas.streetNetwork.v1.0");
		network.setFriendlyName("roads");
		return store(network);
	}

	/**
	 * The bridge b1, halfway along link 0-2, with the given values.
	 */
	private Dataset features(String name, String[] fields, Object... values) throws Exception {
		// The geometry and guid come first, then one Double attribute for each named field.
		AttributeType[] types = new AttributeType[fields.length + 2];
		types[0] = AttributeTypeFactory.newAttributeType("the_geom", Point.class);
		types[1] = AttributeTypeFactory.newAttributeType("guid", String.class, true, 36);
		for (int i = 0; i < fields.length; i++) {
			types[i + 2] = AttributeTypeFactory.newAttributeType(fields[i], Double.class);
		}
		FeatureType type = FeatureTypeBuilder.newFeatureType(types, name);
		Object[] row = new Object[fields.length + 2];
		// (0.05, 0) is halfway between node 0 and node 2, on link l02.
		row[0] = point(new double[] { 0.05, 0 });
		row[1] = "b1";
		// The values fill the row after the geometry and guid, so there must be exactly one value
		// per field.
		System.arraycopy(values, 0, row, 2, values.length);
		FeatureCollection features = FeatureCollections.newCollection();
		features.add(type.create(row));
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource(name));
		dataset.setTypeId("ncsa.gis.schemas.anonymousPoint.v.1.0");
		dataset.setFeatureGeometryType("Point");
		dataset.setFriendlyName(name);
		return store(dataset);
	}

	/**
	 * The bridge's functionality in percent: the given one on day 0, full from day 7.
	 */
	private Dataset functionality(double day0) throws Exception {
		// The integer cast names the datasets "functionality10" and "functionality80". Day0, Day1
		// and Day3 get the given value; Day7 and Day30 get 100.
		return features("functionality" + (int) day0, new String[] { "Day0", "Day1", "Day3", "Day7", "Day30" },
				day0, day0, day0, 100.0, 100.0);
	}

	private Geometry point(double[] place) {
		return gf.createPoint(coordinate(place));
	}

	private Coordinate coordinate(double[] place) {
		return new Coordinate(place[0], place[1]);
	}

	private Dataset store(Dataset dataset) throws Exception {
		// Each input is stored in the cache, and callers use the dataset that store answers.
		return LocalRepositories.store(cache, dataset);
	}

	/**
	 * The registry of the plugin.xml files, the ELF platform and the cache, as the program has them,
	 * and an OSGi framework holding a bundle ncsa.maeviz.duecpp of the assignment program, where
	 * Platform.getBundle finds it.
	 */
	private void platform() throws Exception {
		AnalysisPlatform.start();
		cache = LocalRepositories.cache(folder.newFolder("cache"));

		// The jar's manifest carries the OSGi bundle headers; its one entry, executable/due.exe,
		// is copied from the test classpath.
		File bundle = new File(folder.getRoot(), "duecpp.jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		manifest.getMainAttributes().putValue(Constants.BUNDLE_SYMBOLICNAME, "ncsa.maeviz.duecpp");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(bundle), manifest);
		jar.putNextEntry(new JarEntry("executable/due.exe"));
		InputStream program = getClass().getResourceAsStream("/executable/due.exe");
		byte[] buffer = new byte[4096];
		// Copies in 4096-byte chunks until read signals the end of the stream.
		for (int n; (n = program.read(buffer)) > 0;) {
			jar.write(buffer, 0, n);
		}
		program.close();
		jar.close();
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, folder.newFolder("osgi").getPath());
		// Uses the first FrameworkFactory that ServiceLoader finds, with its storage in the
		// temporary folder.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		framework.getBundleContext().installBundle(bundle.toURI().toString()).start();
		// The Eclipse runtime is started on the framework's context only after the bundle has been
		// installed and started.
		InternalPlatform.getDefault().start(framework.getBundleContext());
	}
}
