package ncsa.maeviz.hazard.analyses;

import static ncsa.gis.test.Recipes.attribute;
import static ncsa.gis.test.Recipes.dataset;
import static ncsa.gis.test.Recipes.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;

import java.awt.Color;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.media.jai.RasterFactory;
import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.types.Analysis;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.util.RasterUtils;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.test.PluginRegistry;

import org.geotools.coverage.FactoryFinder;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The hazard analyses the wizards start, run as an analysis recipe job runs them: found by id among
 * the analyses of the plugin.xml files, given the wizard's parameters, prepared, initialized and
 * executed.
 */
public class HazardAnalysesTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final GeometryFactory GEOMETRY = new GeometryFactory();

	@BeforeClass
	public static void registry() throws Exception {
		PluginRegistry.install();
		// an empty cache repository, where the scenario earthquake looks for an embayment
		RepositoryManager.getInstance().setStateLocation(folder.getRoot().getPath());
		LocalRepositories.cache(folder.newFolder("cache"));
	}

	/**
	 * A magnitude 7 scenario with one model over a strip east of the epicentre: PGA falls from cell
	 * to cell away from it.
	 */
	@Test
	public void scenarioEarthquakeFallsWithDistance() throws Exception {
		List<AnalysisParameter> parameters = new LinkedList<AnalysisParameter>();
		parameters.add(attribute("latitude", "35.0"));
		parameters.add(attribute("longitude", "-90.0"));
		parameters.add(attribute("magnitude", "7.0"));
		parameters.add(attribute("focaldepth", "10.0"));
		parameters.add(attribute("siteclass", "D"));
		parameters.add(attribute("gridspacing", "0.1"));
		parameters.add(attribute("minx", "-90.0"));
		parameters.add(attribute("maxx", "-89.5"));
		parameters.add(attribute("miny", "34.95"));
		parameters.add(attribute("maxy", "35.05"));
		parameters.add(attribute("resultName", "Test scenario"));
		parameters.add(map("attenuationids", Collections.singletonMap("ncsa.maeviz.hazard.attenuations.AtkinsonBoore1995", "1.0")));
		parameters.add(map("outputmap", Collections.singletonMap("pga", "PGA")));

		Map<String, Dataset> results = run(ScenarioEarthquakeAnalysis.ID, parameters);

		RasterDataset raster = (RasterDataset) results.get("deterministicHazardRaster");
		assertEquals("PGA", raster.getAttrib("hazard"));
		assertEquals("g", raster.getAttrib("units"));
		double previous = Double.MAX_VALUE;
		for (double longitude = -89.95; longitude < -89.5; longitude += 0.1) {
			double value = RasterUtils.findRasterPoint(GEOMETRY.createPoint(new Coordinate(longitude, 35.0)), raster);
			assertTrue("PGA " + value + " at " + longitude, value > 0 && value < previous);
			previous = value;
		}
	}

	/**
	 * LPI 15 on a hazard raster whose PGA is higher in its western half, over one Holocene unit:
	 * the index is higher in the west.
	 */
	@Test
	public void liquefactionPotentialFollowsTheHazard() throws Exception {
		RasterDataset hazard = pgaRaster();
		Map<String, Dataset> results = run(LiquefactionPotentialIndex.ID, lpiParameters(hazard));

		RasterDataset lpi = (RasterDataset) results.get("LPI Raster");
		double west = RasterUtils.findRasterPoint(GEOMETRY.createPoint(new Coordinate(0.25, 0.75)), lpi);
		double east = RasterUtils.findRasterPoint(GEOMETRY.createPoint(new Coordinate(0.75, 0.75)), lpi);
		assertTrue("west " + west + ", east " + east, west > east && east > 0 && west < 1);
	}

	/**
	 * LPI 15 on a hazard raster of 0.2 g in its northern half and 0.4 g in its southern: each cell
	 * of the index lies where its hazard was read, so the index is higher in the south.
	 */
	@Test
	public void liquefactionPotentialLiesWhereItsHazardIs() throws Exception {
		WritableRaster cells = RasterFactory.createBandedRaster(DataBuffer.TYPE_FLOAT, 2, 2, 1, null);
		for (int x = 0; x < 2; x++) {
			cells.setSample(x, 0, 0, 0.2);
			cells.setSample(x, 1, 0, 0.4);
		}
		RasterDataset hazard = new RasterDataset();
		hazard.setGridCoverage(FactoryFinder.getGridCoverageFactory(null).create("PGA", cells,
				new Envelope2D(DefaultGeographicCRS.WGS84, 0, 0, 1, 1), null, null, null, new Color[][] { { Color.BLUE, Color.RED } },
				null));
		hazard.setAttrib("magnitude", "7.0");
		hazard.setAttrib("hazard", "PGA");
		RasterDataset lpi = (RasterDataset) run(LiquefactionPotentialIndex.ID, lpiParameters(hazard)).get("LPI Raster");
		double north = RasterUtils.findRasterPoint(GEOMETRY.createPoint(new Coordinate(0.25, 0.75)), lpi);
		double south = RasterUtils.findRasterPoint(GEOMETRY.createPoint(new Coordinate(0.25, 0.25)), lpi);
		assertTrue("north " + north + ", south " + south, south > north && north > 0);
	}

	/**
	 * LPI 15 on a hazard raster that carries no magnitude: the run fails instead of giving no
	 * index.
	 */
	@Test
	public void liquefactionPotentialWithoutMagnitudeFails() throws Exception {
		RasterDataset hazard = pgaRaster();
		hazard.setAttrib("magnitude", null);
		try {
			run(LiquefactionPotentialIndex.ID, lpiParameters(hazard));
			fail("the run did not fail");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof TaskException);
		}
	}

	/**
	 * LPI 15 on the hazard over one Holocene unit, on a grid of 0.5 degrees over (0, 0) to (1, 1).
	 */
	private static List<AnalysisParameter> lpiParameters(RasterDataset hazard) throws Exception {
		List<AnalysisParameter> parameters = new LinkedList<AnalysisParameter>();
		parameters.add(dataset("hazard", hazard));
		parameters.add(dataset("geology", geology("Holocene")));
		parameters.add(dataset("magscaling", table(new String[] { "magnitude", "scaling" }, new String[][] { { "6.0", "1.0" },
				{ "8.0", "0.8" } })));
		parameters.add(dataset("lpicoefficients", table(new String[] { "geology", "test", "lpi", "a", "b", "c" }, new String[][] {
				{ "Holocene", "Cone Penetration Test", "15", "1.0", "40.0", "12.0" },
				{ "Holocene", "Standard Penetration Test", "15", "1.0", "30.0", "10.0" } })));
		parameters.add(attribute("lpi", "15"));
		parameters.add(attribute("gridspacing", "0.5"));
		parameters.add(attribute("maxx", 1.0));
		parameters.add(attribute("maxy", "1.0"));
		parameters.add(attribute("minx", "0.0"));
		parameters.add(attribute("miny", "0.0"));
		return parameters;
	}

	private static Map<String, Dataset> run(String id, List<AnalysisParameter> parameters) throws Exception {
		BaseDescriptor descriptor = BaseDescriptorHelper.getDescriptorById(id, Analysis.EXT_PT, BaseDescriptor.class);
		Analysis analysis = (Analysis) BaseDescriptorHelper.createNew(descriptor.getTag(), Analysis.EXT_PT);
		analysis.setParameters(parameters);
		analysis.prepare(new FakeProgressMonitor());
		analysis.initialize(new FakeProgressMonitor());
		analysis.execute(new FakeProgressMonitor());
		return analysis.getResults();
	}

	/**
	 * A magnitude 7 PGA raster over (0, 0) to (1, 1): 0.4 g in the western half, 0.2 g in the
	 * eastern.
	 */
	private static RasterDataset pgaRaster() {
		WritableRaster raster = RasterFactory.createBandedRaster(DataBuffer.TYPE_FLOAT, 2, 2, 1, null);
		for (int y = 0; y < 2; y++) {
			raster.setSample(0, y, 0, 0.4);
			raster.setSample(1, y, 0, 0.2);
		}
		RasterDataset dataset = new RasterDataset();
		dataset.setGridCoverage(FactoryFinder.getGridCoverageFactory(null).create("PGA", raster,
				new Envelope2D(DefaultGeographicCRS.WGS84, 0, 0, 1, 1), null, null, null, new Color[][] { { Color.BLUE, Color.RED } },
				null));
		dataset.setAttrib("magnitude", "7.0");
		dataset.setAttrib("hazard", "PGA");
		return dataset;
	}

	/**
	 * One geology unit covering (-1, -1) to (2, 2).
	 */
	private static FeatureDataset geology(String unit) throws Exception {
		Polygon square = GEOMETRY.createPolygon(GEOMETRY.createLinearRing(new Coordinate[] { new Coordinate(-1, -1),
				new Coordinate(2, -1), new Coordinate(2, 2), new Coordinate(-1, 2), new Coordinate(-1, -1) }), null);
		MultiPolygon area = GEOMETRY.createMultiPolygon(new Polygon[] { square });
		return FeatureDatasets.dataset(FeatureDatasets.collection("surfaceGeology", new String[] { "the_geom", "geology" },
				new Class<?>[] { MultiPolygon.class, String.class }, Arrays.asList(new Object[][] { { area, unit } })), null, null);
	}

	private static TableDataset table(String[] columns, String[][] rows) {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(rows, columns));
		return table;
	}
}
