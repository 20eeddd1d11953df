package ncsa.maeviz.lifeline.analyses;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.test.FeatureDatasets;
import ncsa.maeviz.analyses.MaevizFixture;

import org.geotools.feature.Feature;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;

/**
 * The lifelines the analyses and their wizards are tried on (published in the ncsa.maeviz.lifeline
 * test-jar): features standing in the hazard cells of 0.1 degrees of ncsa.maeviz's MaevizFixture
 * (the first from -90.4 east, at 35.0 to 35.1 north), and the fragility data this bundle ships.
 */
public class LifelineFixture {

	public static final String SCHEMAS = "ncsa.maeviz.lifeline.schemas.";

	private static final GeometryFactory GEOMETRY = new GeometryFactory();

	/**
	 * The fragility data this bundle ships under data/fragilities.
	 */
	public static URI data(String name) throws Exception {
		return LifelineFixture.class.getResource("/data/fragilities/" + name).toURI();
	}

	/** the centre of hazard cell i */
	public static Point point(int i) {
		return GEOMETRY.createPoint(new Coordinate(MaevizFixture.lon(i), MaevizFixture.LAT));
	}

	/** a pipe across the centre of hazard cell i */
	public static MultiLineString pipe(int i) {
		double x = MaevizFixture.lon(i);
		return GEOMETRY.createMultiLineString(new LineString[] { GEOMETRY.createLineString(new Coordinate[] {
				new Coordinate(x - 0.02, MaevizFixture.LAT), new Coordinate(x + 0.02, MaevizFixture.LAT) }) });
	}

	/**
	 * Two cast iron pipes of 8 inches and 1 km, p1 and p2, across hazard cells 0 and 1.
	 */
	public static FeatureDataset pipes() throws Exception {
		return features("pipes", "buriedPipelineInventory.v1.0", new String[] { "the_geom", "guid", "pipetype",
				"diameter", "length" }, new Class[] { MultiLineString.class, String.class, String.class, Double.class,
				Double.class }, new Object[][] { { pipe(0), "p1", "CI", 8.0, 1.0 }, { pipe(1), "p2", "CI", 8.0, 1.0 } });
	}

	/**
	 * Two water tanks 20 across, a squat one (t1, 10 high) and a tall one (t2, 30 high), in the
	 * hazard cell given and the next.
	 */
	public static FeatureDataset tanks(int cell) throws Exception {
		return features("tanks", "lifelineWaterTankInventory.v1.0", new String[] { "the_geom", "guid", "height",
				"diameter" }, new Class[] { Point.class, String.class, Double.class, Double.class }, new Object[][] {
				{ point(cell), "t1", 10.0, 20.0 }, { point(cell + 1), "t2", 30.0, 20.0 } });
	}

	/**
	 * A substation (c1, ESS1, worth 1000) and a power plant (c2, EPP1, worth 2000) in hazard cells 0
	 * and 1.
	 */
	public static FeatureDataset components() throws Exception {
		return features("components", "lifelineElecInventory.v1.0", new String[] { "the_geom", "guid", "component",
				"dvalue" }, new Class[] { Point.class, String.class, String.class, Double.class }, new Object[][] {
				{ point(0), "c1", "ESS1", 1000.0 }, { point(1), "c2", "EPP1", 2000.0 } });
	}

	/**
	 * The rows as a dataset of the lifeline schema, named after the feature type.
	 */
	public static FeatureDataset features(String typeName, String schema, String[] names, Class<?>[] classes,
			Object[][] rows) throws Exception {
		return FeatureDatasets.dataset(FeatureDatasets.collection(typeName, names, classes, Arrays.asList(rows)),
				SCHEMAS + schema, Geometry.class.isAssignableFrom(classes[0]) ? classes[0].getSimpleName() : null);
	}

	/**
	 * The two features of the dataset, by guid.
	 */
	public static Map<String, Feature> byGuid(FeatureDataset dataset) throws Exception {
		Map<String, Feature> features = new HashMap<String, Feature>();
		for (Object o : dataset.getFeatures())
			features.put((String) ((Feature) o).getAttribute("guid"), (Feature) o);
		assertEquals(2, features.size());
		return features;
	}
}
