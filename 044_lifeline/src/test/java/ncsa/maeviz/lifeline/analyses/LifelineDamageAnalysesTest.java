package ncsa.maeviz.lifeline.analyses;

import static ncsa.gis.test.FeatureDatasets.collection;
import static ncsa.gis.test.FeatureDatasets.dataset;
import static ncsa.gis.test.FeatureDatasets.features;
import static ncsa.gis.test.FeatureDatasets.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.State;
import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.LocalRepositories;
import ncsa.maeviz.analyses.MaevizFixture;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.maeviz.hazard.datasets.HazardDataset;

import org.geotools.feature.Feature;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * The lifeline damage analyses as the analysis view runs them, in the hazard cells of 0.1 degrees
 * of ncsa.maeviz's MaevizFixture. The network ones run on a network the build utility network
 * analysis makes of two facilities (n1 in hazard cell 0, n2 in cell 2) and the pipe of 2 km between
 * them, whose centre is in cell 1. The facilities map to the four-curve bridge fragility set
 * ncsa.maeviz ships (beta 0.6, medians 0.2, 0.4, 0.7 and 1.1 g), the cast iron pipe to 0.0001
 * PGV^2.25 repairs per km.
 */
public class LifelineDamageAnalysesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GeometryFactory gf = new GeometryFactory();

	private LocalRepository cache;

	@Before
	public void platform() throws Exception {
		AnalysisPlatform.start();
		cache = LocalRepositories.cache(folder.newFolder("cache"));
	}

	/**
	 * n1 stands at the PGA of the first median, n2 at that of the second; the pipe breaks at a
	 * fifth of its repairs at PGV 20 cm/s.
	 */
	@Test
	public void waterNetworkDamage() throws Exception {
		NetworkDataset result = pipeNetworkDamage("hazusWaterNetworkDamage", "waterNetwork", "waterNetworkDamage");

		List<Feature> nodes = features(result.getNodesAsDataset());
		assertEquals(0.5, number(nodes.get(0), "ls-slight"), 1e-6);
		assertEquals(0.5, number(nodes.get(1), "ls-moderat"), 1e-6);
		// Phi(ln(0.4 / 0.7) / 0.6)
		assertEquals(0.1754893, number(nodes.get(1), "ls-extensi"), 1e-6);
		double breaks = 0.2 * 0.0001 * Math.pow(20, 2.25);
		Feature pipe = features(result).get(0);
		assertEquals(breaks, number(pipe, "breakrate"), 1e-12);
		assertEquals(1 - Math.exp(-breaks * 2), number(pipe, "failprob"), 1e-12);
	}

	/**
	 * The facilities as in the water network; the power line keeps its fields.
	 */
	@Test
	public void powerNetworkDamage() throws Exception {
		AnalysisNode node = AnalysisPlatform.node("hazusPowerNetworkDamage");
		node.getParameter("powerNetwork").setActualValue(network());
		node.getParameter("hazard").setActualValue(Arrays.asList(hazard("PGA", "g", 0.2, 0.3, 0.4)));
		node.getParameter("fcltyFragilities").setActualValue(fragilities(false));
		node.getParameter("fcltyMapping").setActualValue(mapping());
		node.getParameter("powerNetworkDamage.resultName").setActualValue("Power damage");
		NetworkDataset result = run(node);

		assertEquals(0.5, number(features(result.getNodesAsDataset()).get(1), "ls-moderat"), 1e-6);
		assertEquals("CI", features(result).get(0).getAttribute("pipetype"));
	}

	/**
	 * The facilities as in the water network, found by their non-retrofit fragility key; the pipe
	 * of 8 inches has its repairs at PGV 20 cm/s.
	 */
	@Test
	public void gasNetworkDamage() throws Exception {
		NetworkDataset result = pipeNetworkDamage("gasNetworkDamage", "gasNetwork", "gasNetworkDamage");

		assertEquals(0.5, number(features(result.getNodesAsDataset()).get(0), "ls-slight"), 1e-6);
		double repairs = 0.0001 * Math.pow(20, 2.25);
		Feature pipe = features(result).get(0);
		assertEquals(repairs, number(pipe, "repairrate"), 1e-12);
		assertEquals(1 - Math.exp(-0.2 * repairs * 2), number(pipe, "failprob"), 1e-12);
	}

	/**
	 * An area in hazard cell 1 (PGV 20 cm/s) holding 2 km of brittle and 3 km of ductile pipelines.
	 */
	@Test
	public void aggregatedPipelineDamage() throws Exception {
		AnalysisNode node = AnalysisPlatform.node("hazus-aggregated-pipeline-damage");
		List<Object[]> rows = new LinkedList<Object[]>();
		rows.add(new Object[] { point(1).buffer(0.01), "a1", 2.0, 3.0 });
		node.getParameter("pipelines").setActualValue(store(dataset(collection("areas", new String[] { "the_geom",
				"guid", "brittlepip", "ductilepip" }, new Class<?>[] { Geometry.class, String.class, Double.class,
				Double.class }, rows), "ncsa.gis.schemas.anonymousPolygon.v.1.0", "Polygon")));
		node.getParameter("hazard").setActualValue(Arrays.asList(hazard("PGV", "cm/s", 10, 20, 30)));
		FragilityDataset fragilities = new FragilityDatasetFactory().readFragilityDatasetFromFile(getClass()
				.getResource("/aggregatedPipelineFragilities.xml").toURI());
		fragilities.setTypeId(LifelineFixture.SCHEMAS + "pipelineFragilities.v1.0");
		node.getParameter("fragilities").setActualValue(store(fragilities));
		node.getParameter("hazus-aggregated-pipeline-damage.resultName").setActualValue("Area damage");
		Feature area = features(result(node)).get(0);

		double brittle = 0.0001 * Math.pow(20, 2.25);
		double ductile = 0.00003 * Math.pow(20, 2.25);
		assertEquals(2 * brittle, number(area, "brtrepairs"), 1e-12);
		assertEquals(1 - Math.exp(-0.2 * ductile * 3), number(area, "dctfailprb"), 1e-12);
		assertEquals(2 * brittle + 3 * ductile, number(area, "totrepairs"), 1e-12);
	}


	/**
	 * Runs the analysis of a network of facilities and pipes, at PGA 0.2 to 0.4 g and PGV 10 to
	 * 30 cm/s, with the facility and pipe fragilities and the mapping.
	 */
	private NetworkDataset pipeNetworkDamage(String tag, String networkKey, String output) throws Exception {
		AnalysisNode node = AnalysisPlatform.node(tag);
		node.getParameter(networkKey).setActualValue(network());
		node.getParameter("hazard").setActualValue(Arrays.asList(hazard("PGA", "g", 0.2, 0.3, 0.4), hazard("PGV",
				"cm/s", 10, 20, 30)));
		node.getParameter("fcltyFragilities").setActualValue(fragilities(false));
		node.getParameter("fcltyMapping").setActualValue(mapping());
		node.getParameter("pipeFragilities").setActualValue(fragilities(true));
		node.getParameter("pipeMapping").setActualValue(mapping());
		node.getParameter(output + ".resultName").setActualValue("Damage");
		return run(node);
	}
	private NetworkDataset run(AnalysisNode node) throws Exception {
		return (NetworkDataset) result(node);
	}

	/**
	 * Runs the node's use case as the Execute button does and returns its result.
	 */
	private Dataset result(AnalysisNode node) throws Exception {
		UseCase useCase = node.getUseCase();
		assertTrue(useCase.isValid());
		AnalysisPlatform.run(useCase, 60);
		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		return node.getResultDatasets().get(0);
	}

	/**
	 * The network as the build utility network analysis makes it.
	 */
	private NetworkDataset network() throws Exception {
		List<Object[]> nodes = new LinkedList<Object[]>();
		for (int i = 1; i <= 2; i++)
			nodes.add(new Object[] { point(2 * i - 2), "n" + i, i, "HWB1" });
		List<Object[]> links = new LinkedList<Object[]>();
		links.add(new Object[] { gf.createLineString(new Coordinate[] { point(0).getCoordinate(),
				point(2).getCoordinate() }), "l1", 1, 1, 2, 0, "CI", 8.0, 2.0, 2.0 });
		AnalysisNode build = AnalysisPlatform.node("buildnetwork");
		build.getParameter("links").setActualValue(store(dataset(collection("links", new String[] { "the_geom",
				"guid", "linknwid", "fromnode", "tonode", "direction", "pipetype", "diameter", "pipelength", "length" },
				new Class<?>[] { Geometry.class, String.class, Integer.class, Integer.class, Integer.class,
						Integer.class, String.class, Double.class, Double.class, Double.class }, links),
				"ncsa.gis.schemas.anonymousLineString.v.1.0", "LineString")));
		build.getParameter("nodes").setActualValue(store(dataset(collection("nodes", new String[] { "the_geom",
				"guid", "nodenwid", "class" }, new Class<?>[] { Geometry.class, String.class, Integer.class,
				String.class }, nodes), "ncsa.gis.schemas.anonymousPoint.v.1.0", "Point")));
		build.getParameter("networkGraph.resultName").setActualValue("Network");
		return run(build);
	}

	private Geometry point(int cell) {
		return gf.createPoint(new Coordinate(MaevizFixture.lon(cell), MaevizFixture.LAT));
	}

	private Dataset hazard(String hazard, String units, double... values) throws Exception {
		return store(new HazardDataset(MaevizFixture.raster(values, hazard, units)));
	}

	/**
	 * The bridge fragility sets ncsa.maeviz ships and the pipe fragility sets of this bundle.
	 */
	private Dataset fragilities(boolean pipes) throws Exception {
		if (pipes) {
			FragilityDataset fragilities = new FragilityDatasetFactory().readFragilityDatasetFromFile(LifelineFixture
					.data("pipelineFragilities.xml"));
			fragilities.setTypeId(LifelineFixture.SCHEMAS + "pipelineFragilities.v1.0");
			return store(fragilities);
		}
		return store(MaevizFixture.fragilities("bridgeFragilities.xml", "ncsa.maeviz.schemas.bridgeFragilities.v1.0"));
	}

	private Dataset mapping() throws Exception {
		MappingDataset mapping = new MappingDatasetFactory().readInDataset(getClass().getResource(
				"/networkDamageMapping.xml").toURI());
		mapping.setTypeId(LifelineFixture.SCHEMAS + "buriedPipeFragilityMapping.v1.0");
		return store(mapping);
	}

	private Dataset store(Dataset dataset) throws Exception {
		return LocalRepositories.store(cache, dataset);
	}
}
