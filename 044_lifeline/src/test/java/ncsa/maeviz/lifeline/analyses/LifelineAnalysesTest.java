package ncsa.maeviz.lifeline.analyses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.gis.jobs.AnalysisRecipeJob;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.StringMapParameter;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.tools.test.PluginRegistry;

import org.geotools.coverage.FactoryFinder;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;

/**
 * Each lifeline analysis run from a recipe, as its wizard runs it, on features standing in two
 * hazard cells of 0.1 degrees (the first from -90.4 east, at 35.0 to 35.1 north) with the
 * fragility data this bundle ships: the damage of each feature follows the hazard at it.
 */
public class LifelineAnalysesTest {

	private static final String LIFELINE_SCHEMAS = "ncsa.maeviz.lifeline.schemas.";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GeometryFactory gf = new GeometryFactory();

	@Before
	public void install() throws Exception {
		PluginRegistry.install();
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, folder.newFolder("cache").getPath());
		LocalRepository cache = new LocalRepository();
		assertTrue(cache.initializeConnection(params));
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
	}

	/**
	 * Cast iron pipes map to 0.0001 PGV^2.25 repairs per km.
	 */
	@Test
	public void buriedPipeDamage() throws Exception {
		FeatureDataset pipes = features("pipes", "buriedPipelineInventory.v1.0", new String[] { "the_geom", "guid",
				"pipetype", "diameter", "length" }, new Class[] { MultiLineString.class, String.class, String.class,
				Double.class, Double.class }, new Object[][] { { pipe(0), "p1", "CI", 8.0, 1.0 },
				{ pipe(1), "p2", "CI", 8.0, 1.0 } });
		Dataset result = run(BuriedPipeDamage.ID, "BuriedPipeDamage", dataset("buriedpipes", pipes),
				dataset("hazard", raster("PGV", "cm/s", 10, 40)),
				dataset("pipefragilities", new FragilityDatasetFactory().readFragilityDatasetFromFile(data(
						"pipelineFragilities.xml"))),
				dataset("fragilitymapping", new MappingDatasetFactory().readInDataset(data(
						"buriedPipeFragilityMapping.xml"))), attribute("resultName", "Pipe damage"));

		Map<String, Feature> byGuid = byGuid((FeatureDataset) result);
		assertEquals(0.0001 * Math.pow(10, 2.25), number(byGuid.get("p1"), "RepairRate"), 1e-9);
		assertEquals(0.0001 * Math.pow(40, 2.25), number(byGuid.get("p2"), "RepairRate"), 1e-9);
	}

	/**
	 * A squat tank (HD 0.5) takes the anchored curves, a tall one (HD 1.5) the unanchored ones:
	 * each stands at the PGA of a median of its own curves.
	 */
	@Test
	public void waterTankDamage() throws Exception {
		FeatureDataset tanks = features("tanks", "lifelineWaterTankInventory.v1.0", new String[] { "the_geom",
				"guid", "height", "diameter" }, new Class[] { Point.class, String.class, Double.class, Double.class },
				new Object[][] { { point(0), "t1", 10.0, 20.0 }, { point(1), "t2", 30.0, 20.0 } });
		Dataset result = run(WaterTankDamage.ID, "WaterTankDamage", dataset("inventory", tanks),
				dataset("hazard", raster("PGA", "g", 0.3, 0.35)),
				dataset("fragilities", new FragilityDatasetFactory().readFragilityDatasetFromFile(data(
						"waterTankFragilities.xml"))),
				dataset("fragilityMap", new MappingDatasetFactory().readInDataset(data("waterTankFragilityMapping.xml"))),
				attribute("fragType", "Anchorage"), attribute("resultName", "Tank damage"));

		Map<String, Feature> byGuid = byGuid((FeatureDataset) result);
		assertEquals(0.5, number(byGuid.get("t1"), "LS-Slight"), 1e-6);
		assertEquals(0.5, number(byGuid.get("t1"), "None"), 1e-6);
		assertEquals(0.5, number(byGuid.get("t2"), "LS-Moderat"), 1e-6);
	}

	/**
	 * A substation (ESS1) and a power plant (EPP1), each at the PGA of its curve's median: damage
	 * 0.5, loss damage x damage factor x dollar value.
	 */
	@Test
	public void electricalLoss() throws Exception {
		Map<String, Feature> byGuid = byGuid((FeatureDataset) runLoss(ElectricalLoss.ID, "ElectricalLoss"));
		assertEquals(0.5, number(byGuid.get("c1"), "Damage"), 1e-6);
		assertEquals(0.5 * 0.5 * 1000, number(byGuid.get("c1"), "Loss"), 1e-6);
		assertEquals(0.5 * 0.3 * 2000, number(byGuid.get("c2"), "Loss"), 1e-6);
	}

	@Test
	public void pipelineLoss() throws Exception {
		Map<String, Feature> byGuid = byGuid((FeatureDataset) runLoss(PipelineLoss.ID, "PipelineLoss"));
		assertEquals(0.5 * 0.5 * 1000, number(byGuid.get("c1"), "Loss"), 1e-6);
		assertEquals(0.5 * 0.3 * 2000, number(byGuid.get("c2"), "Loss"), 1e-6);
	}

	private Dataset runLoss(String analysisId, String resultName) throws Exception {
		FeatureDataset components = features("components", "lifelineElecInventory.v1.0", new String[] {
				"the_geom", "guid", "component", "dvalue" }, new Class[] { Point.class, String.class, String.class,
				Double.class }, new Object[][] { { point(0), "c1", "ESS1", 1000.0 }, { point(1), "c2", "EPP1", 2000.0 } });
		// each component class to the fragility set the wizard's second page chooses
		Map<String, String> fragilityMap = new HashMap<String, String>();
		fragilityMap.put("ESS1", "ESS1");
		fragilityMap.put("EPP1", "EPP1");
		StringMapParameter map = new StringMapParameter(fragilityMap);
		map.setName("fragilityMap");
		return run(analysisId, resultName, dataset("inventory", components), dataset("hazard", raster("PGA", "g",
				0.15, 0.1)), dataset("fragilities", new FragilityDatasetFactory().readFragilityDatasetFromFile(data(
				"electricFragilities.xml"))), map, attribute("resultName", "Loss"));
	}

	private Dataset run(String analysisId, String resultName, AnalysisParameter... parameters) {
		Recipe recipe = new Recipe();
		recipe.setAnalysisId(analysisId);
		recipe.setParameters(Arrays.asList(parameters));
		AnalysisRecipeJob job = AnalysisManager.getInstance().executeAnalysisAndWait(null, recipe);
		assertTrue(job.getResult().getMessage(), job.getResult().isOK());
		return job.getResultByName(resultName);
	}

	private java.net.URI data(String name) throws Exception {
		return getClass().getResource("/data/fragilities/" + name).toURI();
	}

	/**
	 * One row of cells of 0.1 degrees from -90.4 east, at 35.0 to 35.1 north.
	 */
	private RasterDataset raster(String hazard, String units, double... values) {
		WritableRaster cells = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_DOUBLE,
				values.length, 1, 1), null);
		for (int i = 0; i < values.length; i++)
			cells.setSample(i, 0, 0, values[i]);
		RasterDataset raster = new RasterDataset();
		raster.setGridCoverage(FactoryFinder.getGridCoverageFactory(null).create(hazard, cells, new Envelope2D(
				DefaultGeographicCRS.WGS84, -90.4, 35.0, 0.1 * values.length, 0.1)));
		raster.setAttrib("hazard", hazard);
		raster.setAttrib("period", "0.0");
		raster.setAttrib("units", units);
		raster.setTypeId("ncsa.maeviz.hazard.schemas.hazard.v1.0");
		return raster;
	}

	/** the centre of hazard cell i */
	private Point point(int i) {
		return gf.createPoint(new Coordinate(-90.35 + 0.1 * i, 35.05));
	}

	/** a pipe across the centre of hazard cell i */
	private MultiLineString pipe(int i) {
		double x = -90.35 + 0.1 * i;
		return gf.createMultiLineString(new LineString[] { gf.createLineString(new Coordinate[] {
				new Coordinate(x - 0.02, 35.05), new Coordinate(x + 0.02, 35.05) }) });
	}

	private FeatureDataset features(String typeName, String schema, String[] names, Class[] classes, Object[][] rows)
			throws Exception {
		AttributeType[] types = new AttributeType[names.length];
		for (int i = 0; i < names.length; i++)
			types[i] = AttributeTypeFactory.newAttributeType(names[i], classes[i]);
		FeatureType type = FeatureTypeBuilder.newFeatureType(types, typeName);
		FeatureCollection features = FeatureCollections.newCollection();
		for (Object[] row : rows)
			features.add(type.create(row));
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource(typeName));
		dataset.setTypeId(LIFELINE_SCHEMAS + schema);
		dataset.setFeatureGeometryType(Geometry.class.isAssignableFrom(classes[0]) ? classes[0].getSimpleName()
				: null);
		dataset.setFriendlyName(typeName);
		return dataset;
	}

	private DatasetParameter dataset(String name, Dataset dataset) {
		DatasetParameter parameter = new DatasetParameter(dataset, new DatasetId(), dataset.getTypeId());
		parameter.setName(name);
		return parameter;
	}

	private AttributeParameter attribute(String name, String value) {
		AttributeParameter parameter = new AttributeParameter(value);
		parameter.setName(name);
		return parameter;
	}

	private Map<String, Feature> byGuid(FeatureDataset dataset) throws Exception {
		Map<String, Feature> features = new HashMap<String, Feature>();
		for (Object o : dataset.getFeatures())
			features.put((String) ((Feature) o).getAttribute("guid"), (Feature) o);
		assertEquals(2, features.size());
		return features;
	}

	private double number(Feature feature, String attribute) {
		return ((Number) feature.getAttribute(attribute)).doubleValue();
	}
}
