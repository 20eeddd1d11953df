package ncsa.maeviz.hazard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.Collections;

import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.tools.test.PluginRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A scenario earthquake of magnitude 7 evaluated with Atkinson and Boore (1995), which has no PGV.
 */
public class ScenarioEarthquakeTest {

	private static final GeometryFactory GEOMETRY = new GeometryFactory();

	@BeforeClass
	public static void registry() {
		PluginRegistry.install();
	}

	/**
	 * The deviation is taken at site class B; when the model refuses the hazard, the earthquake
	 * keeps its own site class (D) for the sites evaluated after.
	 */
	@Test
	public void refusedDeviationKeepsTheSiteClass() throws Exception {
		ScenarioEarthquake earthquake = new ScenarioEarthquake();
		earthquake.setAttenuationModels(Collections.singletonMap("ncsa.maeviz.hazard.attenuations.AtkinsonBoore1995",
				Double.valueOf(1.0)));
		earthquake.setSourceSite(new Site(GEOMETRY.createPoint(new Coordinate(0, 0)), 10));
		EqParameters eq = new EqParameters();
		eq.setMagnitude(7);
		earthquake.setRuptureParameters(eq);
		earthquake.setSiteFactorParameters(new EqSiteFactorParameters());
		earthquake.setSiteClass("D");

		try {
			earthquake.getStandardDeviationValueAtPoint(new Site(GEOMETRY.createPoint(new Coordinate(0, 0.3))), "PGV");
			fail("PGV was not refused");
		} catch (UnsupportedHazardException e) {
			// expected
		}
		assertEquals("D", HazardUtil.getSiteClass(earthquake.getSiteClass()));
	}
}
