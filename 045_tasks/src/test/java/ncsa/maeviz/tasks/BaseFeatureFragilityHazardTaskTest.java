package ncsa.maeviz.tasks;

import static org.junit.Assert.assertEquals;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Collections;
import java.util.Map;

import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.tools.test.PluginRegistry;

import org.geotools.coverage.FactoryFinder;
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

	@BeforeClass
	public static void registry() {
		PluginRegistry.install();
	}

	/** the task with its result values in view */
	private static class Task extends BaseFeatureFragilityHazardTask {
		Map<String, Object> results() {
			return resultMap;
		}
	}

	@Test
	public void limitStatesAndIntervals() throws Exception {
		WritableRaster cells = Raster.createWritableRaster(new BandedSampleModel(DataBuffer.TYPE_DOUBLE, 1, 1, 1), null);
		cells.setSample(0, 0, 0, 0.3);
		RasterDataset pga = new RasterDataset();
		pga.setGridCoverage(FactoryFinder.getGridCoverageFactory(null).create("PGA", cells, new Envelope2D(
				DefaultGeographicCRS.WGS84, -90.1, 35.0, 0.1, 0.1)));
		pga.setAttrib("hazard", "PGA");
		pga.setAttrib("period", "0.0");
		pga.setAttrib("units", "g");

		Task task = new Task();
		task.setHazard(Collections.singletonList(pga));
		task.setFragilities(new FragilityDatasetFactory().readFragilityDatasetFromFile(getClass().getResource(
				"/data/fragilities/bridgeFragilities.xml").toURI()));
		task.setMapping(new MappingDatasetFactory().readInDataset(getClass().getResource(
				"/data/fragilities/bridgeFragilityMapping.xml").toURI()));
		FeatureType type = FeatureTypeBuilder.newFeatureType(new AttributeType[] {
				AttributeTypeFactory.newAttributeType("the_geom", Geometry.class),
				AttributeTypeFactory.newAttributeType("class", String.class) }, "facilities");
		task.setFeature(type.create(new Object[] { new GeometryFactory().createPoint(new Coordinate(-90.05, 35.05)),
				"HWB1" }));

		task.handleFeature(null);

		double[] expected = { 0.7504083, 0.3158021, 0.0789510, 0.0151758 };
		String[] limitStates = { "ls-slight", "ls-moderat", "ls-extensi", "ls-complet" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((Double) task.results().get(limitStates[i])).doubleValue(), 1e-6);
		}
		assertEquals(1 - expected[0], ((Double) task.results().get("none")).doubleValue(), 1e-6);
		assertEquals(expected[1] - expected[2], ((Double) task.results().get("mod-extens")).doubleValue(), 1e-6);
		assertEquals(expected[3], ((Double) task.results().get("complete")).doubleValue(), 1e-6);
	}
}
