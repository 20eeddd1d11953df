/*
 * Runs the build-network analysis through the test analysis platform on small point and line
 * datasets and checks the resulting network. The datasets are stored in a temporary local
 * repository. One test gives three nodes on the x axis joined by two directed links. It checks the
 * link and node counts, and that a node keeps its extra fltytype attribute. The other test gives
 * one link with no direction column and expects two links back. Each test starts the platform,
 * makes the repository cache, fills the links, nodes and result-name parameters, runs the use
 * case, then reads the first result dataset.
 */
package ncsa.maeviz.lifeline.analyses;

import static ncsa.gis.test.FeatureDatasets.collection;
import static ncsa.gis.test.FeatureDatasets.dataset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.State;
import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.Dataset;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.LocalRepositories;

import org.geotools.feature.Feature;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * The build utility network analysis as the analysis view runs it: a water main of two links
 * through three nodes becomes a network whose nodes keep the fields the network analyses read.
 */
public class BuildUtilityNetworkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The geometry factory is shared; the cache is set in each test before store uses it.
	 */
	private GeometryFactory gf = new GeometryFactory();
	private LocalRepository cache;

	@Test
	public void buildUtilityNetwork() throws Exception {
		AnalysisPlatform.start();
		cache = LocalRepositories.cache(folder.newFolder("cache"));
		List<Object[]> links = new LinkedList<Object[]>();
		List<Object[]> nodes = new LinkedList<Object[]>();
		// For i = 1..3, node ni sits at (i, 0) with nodenwid i and fltytype i - 1. Link li runs
		// from node i to node i + 1 with direction 1, so there are only two links.
		for (int i = 1; i <= 3; i++) {
			nodes.add(new Object[] { gf.createPoint(new Coordinate(i, 0)), "n" + i, i, i - 1 });
			if (i < 3)
				links.add(new Object[] { gf.createLineString(new Coordinate[] { new Coordinate(i, 0),
						new Coordinate(i + 1, 0) }), "l" + i, i, i, i + 1, 1 });
		}
		AnalysisNode node = AnalysisPlatform.node("buildnetwork");
		node.getParameter("links").setActualValue(store(dataset(collection("links", new String[] { "the_geom", "guid",
				"linknwid", "fromnode", "tonode", "direction" }, new Class<?>[] { Geometry.class, String.class,
				Integer.class, Integer.class, Integer.class, Integer.class }, links), "ncsa.gis.schemas.anonymousLineString.v.1.0",
				"LineString")));
		node.getParameter("nodes").setActualValue(store(dataset(collection("nodes", new String[] { "the_geom", "guid",
				"nodenwid", "fltytype" }, new Class<?>[] { Geometry.class, String.class, Integer.class, Integer.class },
				nodes), "ncsa.gis.schemas.anonymousPoint.v.1.0", "Point")));
		node.getParameter("networkGraph.resultName").setActualValue("Water");
		UseCase useCase = node.getUseCase();
		assertTrue(useCase.isValid());
		AnalysisPlatform.run(useCase, 60);
		// The use case's throwable, as text, is the failure message, so a failed run shows its
		// cause.
		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());

		NetworkDataset network = (NetworkDataset) node.getResultDatasets().get(0);
		assertEquals(2, network.getGraph().getLinks().size());
		List<Feature> networkNodes = FeatureDatasets.features(network.getNodesAsDataset());
		assertEquals(3, networkNodes.size());
		// The third node, n3, was given fltytype 3 - 1 = 2; reading it through Number lets any
		// numeric attribute type pass.
		assertEquals(2, ((Number) networkNodes.get(2).getAttribute("fltytype")).intValue());
	}

	/**
	 * Links without a direction field go both ways: one link between two nodes gives two.
	 */
	@Test
	public void linksWithoutDirection() throws Exception {
		AnalysisPlatform.start();
		cache = LocalRepositories.cache(folder.newFolder("cache"));
		List<Object[]> links = new LinkedList<Object[]>();
		// The row has only five values; the direction column is also left out of the schema below.
		links.add(new Object[] { gf.createLineString(new Coordinate[] { new Coordinate(1, 0), new Coordinate(2, 0) }),
				"l1", 1, 1, 2 });
		List<Object[]> nodes = new LinkedList<Object[]>();
		for (int i = 1; i <= 2; i++)
			nodes.add(new Object[] { gf.createPoint(new Coordinate(i, 0)), "n" + i, i });
		AnalysisNode node = AnalysisPlatform.node("buildnetwork");
		node.getParameter("links").setActualValue(store(dataset(collection("links", new String[] { "the_geom", "guid",
				"linknwid", "fromnode", "tonode" }, new Class<?>[] { Geometry.class, String.class, Integer.class,
				Integer.class, Integer.class }, links), "ncsa.gis.schemas.anonymousLineString.v.1.0", "LineString")));
		node.getParameter("nodes").setActualValue(store(dataset(collection("nodes", new String[] { "the_geom", "guid",
				"nodenwid" }, new Class<?>[] { Geometry.class, String.class, Integer.class }, nodes),
				"ncsa.gis.schemas.anonymousPoint.v.1.0", "Point")));
		node.getParameter("networkGraph.resultName").setActualValue("Water");
		UseCase useCase = node.getUseCase();
		AnalysisPlatform.run(useCase, 60);
		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		assertEquals(2, ((NetworkDataset) node.getResultDatasets().get(0)).getGraph().getLinks().size());
	}

	/**
	 * Stores the dataset in the test's cache repository and passes on what the store returns,
	 * which is what the parameters get. The cache must be set first.
	 */
	private Dataset store(Dataset dataset) throws Exception {
		return LocalRepositories.store(cache, dataset);
	}
}
