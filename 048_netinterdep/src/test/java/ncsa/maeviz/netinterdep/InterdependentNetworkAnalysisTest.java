/*
 * Runs the interdependent network analysis node "ina" through the analysis platform on small
 * three-node line networks, then finds its result tables in a cache repository under a temporary
 * folder and checks rows of them. Each test must call platform() first, because network() and
 * store() write into the cache field it sets. Each test then builds the water and power networks
 * and an interdependency table, sets the node's four parameters, and runs the use case. It asserts
 * the run reached DONE before reading any result.
 */
package ncsa.maeviz.netinterdep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.State;
import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.network.datasets.Node;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.LocalRepositories;

import org.geotools.data.collection.CollectionDataStore;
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
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

/**
 * The interdependent network analysis run as the analysis view runs it, on a water network and a
 * power network of one generator feeding one distributor each. The power distributor always
 * fails, and the water generator needs it.
 */
public class InterdependentNetworkAnalysisTest {

	/**
	 * JUnit gives each test a new folder, so the cache of one test never lists datasets stored by
	 * another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GeometryFactory gf = new GeometryFactory();

	/**
	 * Null until platform() runs; store() and the result lookups use it.
	 */
	private LocalRepository cache;

	@Test
	public void waterGeneratorFailsWithItsPowerDistributor() throws Exception {
		platform();
		// Water distributor 2 fails with probability 0 and power distributor 2 with probability 1,
		// so only power loses its distributor in every simulation.
		NetworkDataset water = network("water", 0);
		NetworkDataset power = network("power", 1);
		// The single row pairs power distributor 2 with water generator 1; the values are the
		// integer ids network() gives its nodes.
		TableDataset interdependency = new TableDataset();
		interdependency.setTableModel(new DefaultTableModel(new String[][] { { "2", "1" } }, new String[] {
				"powerdist", "watergen" }));
		interdependency.setTypeId("ncsa.maeviz.netinterdep.InterdependencyTable.v1.0");
		interdependency.setFriendlyName("interdependency");

		AnalysisNode node = AnalysisPlatform.node("ina");
		UseCase useCase = node.getUseCase();
		node.getParameter("waterNetworkDamage").setActualValue(water);
		node.getParameter("powerNetworkDamage").setActualValue(power);
		node.getParameter("interdepTable").setActualValue(store(interdependency));
		// Two simulations, passed as a Double.
		node.getParameter("numSimulation").setActualValue(Double.valueOf(2));
		assertTrue(useCase.isValid());
		AnalysisPlatform.run(useCase, 60);
		// The use case's throwable is the assertion message, so a failed run shows its cause.
		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());

		// the four tables, as the cache holds them
		Map<String, DefaultTableModel> results = new HashMap<String, DefaultTableModel>();
		// Every dataset the cache lists is retrieved, including the stored inputs; only
		// TableDatasets are kept, keyed by friendly name, so a later table with the same name
		// replaces an earlier one.
		for (DatasetProperties result : cache.listAllDatasetProperties()) {
			Dataset table = cache.retrieveDataset(result.getDatasetUniqueId(), new FakeProgressMonitor(), null);
			if (table instanceof TableDataset)
				results.put(table.getFriendlyName(), ((TableDataset) table).getTableModel());
		}
		DefaultTableModel waterLoss = results.get("Water connectivity loss");
		// Five rows: the first is checked as alpha 0 and the last as alpha 1.
		assertEquals(5, waterLoss.getRowCount());
		// alpha 0: the generator stays; alpha 1: it goes with the distributor
		assertEquals(Arrays.asList("0.0", "0.0", "0.0"), waterLoss.getDataVector().get(0));
		assertEquals(Arrays.asList("1.0", "1.0", "0.0"), waterLoss.getDataVector().get(4));
		assertEquals(Arrays.asList("0.0", "1.0", "0.0"), results.get("Power connectivity loss").getDataVector()
				.get(0));
		// nothing reaches the water distributor without its generator
		assertEquals(Arrays.asList("1.0", "1.0", "0.0"), results.get("Water service flow reduction")
				.getDataVector().get(4));
	}

	/**
	 * The water generator needs power distributor 3, which always fails, or distributor 2, which
	 * survives, so it stays.
	 */
	@Test
	public void waterGeneratorStaysWithOneOfItsPowerDistributors() throws Exception {
		// Same set-up as the first test, but the table pairs two power distributors, 3 and 2, with
		// water generator 1.
		platform();
		TableDataset interdependency = new TableDataset();
		interdependency.setTableModel(new DefaultTableModel(new String[][] { { "3", "1" }, { "2", "1" } },
				new String[] { "powerdist", "watergen" }));
		interdependency.setTypeId("ncsa.maeviz.netinterdep.InterdependencyTable.v1.0");
		interdependency.setFriendlyName("interdependency");

		AnalysisNode node = AnalysisPlatform.node("ina");
		UseCase useCase = node.getUseCase();
		node.getParameter("waterNetworkDamage").setActualValue(network("water", 0));
		// Power distributor 2 never fails here, while node 3 becomes a second distributor that
		// always fails.
		node.getParameter("powerNetworkDamage").setActualValue(network("power", 0, true));
		node.getParameter("interdepTable").setActualValue(store(interdependency));
		node.getParameter("numSimulation").setActualValue(Double.valueOf(2));
		assertTrue(useCase.isValid());
		AnalysisPlatform.run(useCase, 60);
		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		// Stays null if no dataset has this name, and then the assertion below throws.
		DefaultTableModel waterLoss = null;
		for (DatasetProperties result : cache.listAllDatasetProperties()) {
			Dataset table = cache.retrieveDataset(result.getDatasetUniqueId(), new FakeProgressMonitor(), null);
			if ("Water connectivity loss".equals(table.getFriendlyName()))
				waterLoss = ((TableDataset) table).getTableModel();
		}
		// alpha 1: the generator stays
		assertEquals(Arrays.asList("1.0", "0.0", "0.0"), waterLoss.getDataVector().get(4));
	}

	/**
	 * Starts the platform and creates the cache in a new subfolder; it must run before any dataset
	 * is built or stored.
	 */
	private void platform() throws Exception {
		AnalysisPlatform.start();
		cache = LocalRepositories.cache(folder.newFolder("cache"));
	}

	/**
	 * Generator 1 (flow 20) feeds distributor 2 (flow -20), which links on to node 3; links have
	 * capacity 100. The distributor fails with the given probability.
	 */
	private NetworkDataset network(String name, double distributorFailure) throws Exception {
		// Node 3 is then a plain node: flow 0, type 2, failure probability 0.
		return network(name, distributorFailure, false);
	}

	/**
	 * The same, where node 3 may be a second distributor (flow -20), one that always fails.
	 */
	private NetworkDataset network(String name, double distributorFailure, boolean thirdFails) throws Exception {
		// The failure probability of each node goes into "ls-extensi"; "flow" is 20 for the
		// generator and -20 for a distributor.
		FeatureType nodeType = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Point.class),
				AttributeTypeFactory.newAttributeType("guid", String.class, true, 36),
				AttributeTypeFactory.newAttributeType("flow", Double.class),
				AttributeTypeFactory.newAttributeType("fltytype", Integer.class),
				AttributeTypeFactory.newAttributeType("ls-extensi", Double.class) }, name + "_node");
		FeatureCollection nodeFeatures = FeatureCollections.newCollection();
		// Nodes sit at x = 0, 1, 2 in id order, with guid name plus id, for example "water1".
		nodeFeatures.add(nodeType.create(new Object[] { gf.createPoint(new Coordinate(0, 0)), name + "1", 20.0, 0,
				0.0 }));
		nodeFeatures.add(nodeType.create(new Object[] { gf.createPoint(new Coordinate(1, 0)), name + "2", -20.0, 1,
				distributorFailure }));
		// With thirdFails, node 3 gets flow -20, type 1 and failure probability 1.0; otherwise
		// 0.0, 2 and 0.0.
		nodeFeatures.add(nodeType.create(new Object[] { gf.createPoint(new Coordinate(2, 0)), name + "3", thirdFails ? -20.0 : 0.0,
				thirdFails ? 1 : 2, thirdFails ? 1.0 : 0.0 }));
		// The link type is named after the network and the node type name + "_node", so the
		// getFeatureSource calls below find them by those names.
		FeatureType linkType = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", LineString.class),
				AttributeTypeFactory.newAttributeType("guid", String.class, true, 36),
				AttributeTypeFactory.newAttributeType("failprob", Double.class),
				AttributeTypeFactory.newAttributeType("length_km", Double.class),
				AttributeTypeFactory.newAttributeType("capacity", Double.class) }, name);
		FeatureCollection linkFeatures = FeatureCollections.newCollection();
		Map<Integer, Node> nodes = new HashMap<Integer, Node>();
		Map<Integer, Link> links = new HashMap<Integer, Link>();
		// Graph nodes use the same ids 1 to 3 and the same guids as the node features.
		for (int i = 1; i <= 3; i++) {
			nodes.put(i, new Node(i, name + i));
		}
		// Two links join node i to node i+1. For i = 1 the guid is "water12" and the line runs
		// from (0,0) to (1,0). Each has fail probability 0, length 1 and capacity 100.
		for (int i = 1; i <= 2; i++) {
			linkFeatures.add(linkType.create(new Object[] {
					gf.createLineString(new Coordinate[] { new Coordinate(i - 1, 0), new Coordinate(i, 0) }),
					name + i + (i + 1), 0.0, 1.0, 100.0 }));
			links.put(i, new Link(i, name + i + (i + 1), nodes.get(i), nodes.get(i + 1)));
		}

		NetworkDataset network = new NetworkDataset();
		network.setFeatureSource(new CollectionDataStore(linkFeatures).getFeatureSource(name));
		network.setNodeFS(new CollectionDataStore(nodeFeatures).getFeatureSource(name + "_node"));
		// Built from the same node and link maps, so the graph's ids agree with the features'
		// guids.
		network.setGraph(new Graph(links, nodes, null, null));
		network.setFeatureGeometryType("LineString");
		network.setTypeId("ncsa.gis.network.schemas.streetNetwork.v1.0");
		network.setFriendlyName(name);
		// The copy the repository returns is handed to the analysis in place of the dataset built
		// here.
		return (NetworkDataset) store(network);
	}

	/**
	 * @return the dataset as the repository gives it back
	 */
	private Dataset store(Dataset dataset) throws Exception {
		// Stores into the cache field, so platform() must have run.
		return LocalRepositories.store(cache, dataset);
	}
}
