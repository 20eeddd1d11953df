/*
 * Each test drives one task by hand on a single feature at (-90.05, 35.05), with no analysis run
 * around it. The test sets the hazard, reads the fragilities and mapping from resources, sets the
 * feature and calls handleFeature, then reads the task's result map through a small subclass. The
 * second test puts the aggregated pipeline task on an anonymous HazardDataset that reports
 * liquefaction everywhere while the task has liquefaction turned off.
 */
package ncsa.maeviz.tasks;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Collections;
import java.util.Map;

import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.maeviz.lifeline.hazus.tasks.HazusAggregatedPipelineDamageTask;
import ncsa.tools.test.PluginRegistry;

import org.geotools.coverage.FactoryFinder;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.geotools.geometry.Envelope2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The damage of one facility under PGA 0.3 g with the four-curve bridge fragility set ncsa.maeviz
 * ships (standard normal, beta 0.6, medians 0.2, 0.4, 0.7 and 1.1 g), found by the default fragility
 * key: the limit states are Phi(ln(0.3 / median) / 0.6) = 0.7504083, 0.3158021, 0.0789510 and
 * 0.0151758, and the damage intervals 1 - p1, p1 - p2, p2 - p3, p3 - p4 and p4.
 */
public class BaseFeatureFragilityHazardTaskTest {

	/**
	 * Runs once, before the first test of the class, so both tests see the installed plugin
	 * registry.
	 */
	@BeforeClass
	public static void registry() {
		PluginRegistry.install();
	}

	/** the task with its result values in view */
	private static class Task extends BaseFeatureFragilityHazardTask {
		/**
		 * Hands out the task's own resultMap, not a copy, so it only holds values after
		 * handleFeature has run.
		 */
		Map<String, Object> results() {
			return resultMap;
		}
	}

	/** a grid of one cell over the sites the tests use */
	private static GridCoverage2D cell(String name, double value) {
		// A one-band, one-by-one raster of doubles; with a null location it starts at 0, 0, so its
		// single sample is the hazard over the whole envelope.
		WritableRaster cells = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_DOUBLE, 1, 1, 1), null);
		cells.setSample(0, 0, 0, value);
		// The envelope runs from -90.1 to -90.0 east and 35.0 to 35.1 north in WGS84, so both
		// tests' sites at (-90.05, 35.05) lie at its centre.
		return FactoryFinder.getGridCoverageFactory(null).create(name, cells, new Envelope2D(DefaultGeographicCRS.WGS84,
				-90.1, 35.0, 0.1, 0.1));
	}

	@Test
	public void limitStatesAndIntervals() throws Exception {
		// The attributes describe the raster as PGA at period 0 in g, so it can serve the PGA
		// demand that the bridge fragility set asks for.
		RasterDataset pga = new RasterDataset();
		pga.setGridCoverage(cell("PGA", 0.3));
		pga.setAttrib("hazard", "PGA");
		pga.setAttrib("period", "0.0");
		pga.setAttrib("units", "g");

		Task task = new Task();
		task.setHazard(Collections.singletonList(pga));
		task.setFragilities(new FragilityDatasetFactory().readFragilityDatasetFromFile(getClass().getResource(
				"/data/fragilities/bridgeFragilities.xml").toURI()));
		task.setMapping(new MappingDatasetFactory().readInDataset(getClass().getResource(
				"/data/fragilities/bridgeFragilityMapping.xml").toURI()));
		// The class attribute carries HWB1, the value the bridge mapping is expected to match to
		// pick the fragility set.
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("class", String.class) }, "facilities");
		task.setFeature(type.create(new Object[] { new GeometryFactory().createPoint(new Coordinate(-90.05, 35.05)),
				"HWB1" }));

		// The base task never touches the monitor, so null is passed.
		task.handleFeature(null);

		// Worked example for the first value: ln(0.3 / 0.2) = 0.405465, divided by 0.6 gives
		// 0.675775, and Phi of that is 0.7504083. For the second: ln(0.3 / 0.4) / 0.6 = -0.479470,
		// and Phi gives 0.3158021.
		double[] expected = { 0.7504083, 0.3158021, 0.0789510, 0.0151758 };
		String[] limitStates = { "ls-slight", "ls-moderat", "ls-extensi", "ls-complet" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((Double) task.results().get(limitStates[i])).doubleValue(), 1e-6);
		}
		// Three of the five intervals are checked: none = 1 - 0.7504083 = 0.2495917, mod-extens =
		// 0.3158021 - 0.0789510 = 0.2368511, and complete is p4 itself.
		assertEquals(1 - expected[0], ((Double) task.results().get("none")).doubleValue(), 1e-6);
		assertEquals(expected[1] - expected[2], ((Double) task.results().get("mod-extens")).doubleValue(), 1e-6);
		assertEquals(expected[3], ((Double) task.results().get("complete")).doubleValue(), 1e-6);
	}

	/**
	 * An area of 2 km of brittle and 3 km of ductile pipelines where the hazard has liquefaction
	 * (deformation 2, ground failure 0.5), with liquefaction turned off: no PGD repairs.
	 */
	@Test
	public void aggregatedPipelinesWithoutLiquefaction() throws Exception {
		// This dataset claims liquefaction for any hazard type, a deformation of 2 at every site
		// and ground failure probabilities of 0.5, 0 and 0, so any PGD repair in the result could
		// only come from it.
		HazardDataset pgv = new HazardDataset() {
			public boolean includesLiquefaction(String type) {
				return true;
			}
			public double getLiquefactionPermanentGroundDeformation(Point site) {
				return 2;
			}
			public double[] getProbabilityOfGroundFailure(Point site) {
				return new double[] { 0.5, 0, 0 };
			}
		};
		pgv.setGridCoverage(cell("PGV", 20));
		pgv.setAttrib("hazard", "PGV");
		pgv.setAttrib("period", "0.0");
		pgv.setAttrib("units", "cm/s");

		AggregatedTask task = new AggregatedTask();
		task.setHazard(pgv);
		task.setFragilities(new FragilityDatasetFactory().readFragilityDatasetFromFile(getClass().getResource(
				"/aggregatedPipelineFragilities.xml").toURI()));
		// With liquefaction off, the deformation and ground failure the dataset reports must not
		// reach the result.
		task.setUseLiquefaction(false);
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("brittlepip", Double.class),
				AttributeTypeFactory.newAttributeType("ductilepip", Double.class) }, "areas");
		task.setFeature(type.create(new Object[] { new GeometryFactory().createPoint(new Coordinate(-90.05, 35.05)),
				2.0, 3.0 }));

		Map<String, Object> results = task.results();

		// No PGD repairs for the brittle pipe, even though the dataset reports deformation at the
		// site.
		assertEquals(0.0, ((Double) results.get("brtpgdrepr")).doubleValue(), 1e-12);
		// The 5 is the 2 km of brittle and 3 km of ductile pipe taken together.
		assertEquals(5 * 0.1, ((Double) results.get("totrepairs")).doubleValue(), 1e-12);
	}

	/** the aggregated pipeline task, handling its feature */
	private static class AggregatedTask extends HazusAggregatedPipelineDamageTask {
		/**
		 * Each call runs handleFeature again with a null monitor, overwriting the previous values
		 * in the returned map.
		 */
		Map<String, Object> results() throws Exception {
			handleFeature(null);
			return resultMap;
		}
	}
}
