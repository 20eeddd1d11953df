package ncsa.maeviz.hazard.attenuations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.EqParameters;
import ncsa.maeviz.hazard.Site;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.types.HazardMotionResult;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.test.PluginRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The attenuation base: a model made from its extension reads its coefficient file and is
 * evaluated at the nearest period it has.
 */
public class StandardAttenuationTest {

	private static final GeometryFactory GEOMETRY = new GeometryFactory();

	@BeforeClass
	public static void registry() {
		PluginRegistry.install();
	}

	/**
	 * Atkinson and Boore (1995), PGA row c1 = 3.79, c2 = 0.298, c3 = -0.0536, c4 = 0.00135, for M 7,
	 * focal depth 10 km and a site 40 km north of the epicentre:
	 * <pre>
	 *   R        = sqrt(40^2 + 10^2)                    = 41.23106 km
	 *   log10 Y  = 3.79 + 0.298 (1) - 0.0536 (1)^2 - log10(41.23106) - 0.00135 (41.23106)
	 *            = 3.79 + 0.298 - 0.0536 - 1.615224 - 0.055662 = 2.363514
	 *   Y        = 10^2.363514 = 230.93 cm/s2 = 230.93 x 0.001019716 = 0.235484 g (hard rock)
	 *   B/C rock = 0.235484 x 1.52 = 0.35796 g
	 * </pre>
	 * The model has no 1.0 s row, so 1.0 s is evaluated at PGA, and PGV, which no period stands
	 * for, is refused.
	 */
	@Test
	public void atkinsonBoorePGAMatchesTheHandComputedValue() throws Exception {
		StandardAttenuation model = (StandardAttenuation) BaseDescriptorHelper.createNewById(
				"ncsa.maeviz.hazard.attenuations.AtkinsonBoore1995", StandardAttenuation.EXT_PT);
		model.setSourceSite(new Site(GEOMETRY.createPoint(new Coordinate(0, 0)), 10));
		EqParameters eq = new EqParameters();
		eq.setMagnitude(7);
		model.setRuptureParameters(eq);
		double latitude = Math.toDegrees(40 / RasterUtils.R_EARTH);
		Site site = new Site(GEOMETRY.createPoint(new Coordinate(0, latitude)));

		HazardMotionResult pga = model.getValueClosestMatch("PGA", site);
		assertEquals(0.35796, pga.hazardValue, 0.00001);
		assertEquals("g", pga.units);

		HazardMotionResult oneSecond = model.getValueClosestMatch("1.0", site);
		assertEquals("PGA", oneSecond.period);
		assertEquals(pga.hazardValue, oneSecond.hazardValue, 1e-12);

		try {
			model.getValueClosestMatch("PGV", site);
			fail("PGV was not refused");
		} catch (UnsupportedHazardException e) {
			// expected
		}
	}

	/**
	 * Fernandez and Rix (2005) gives PGD in metres, the units its callers read PGD in.
	 */
	@Test
	public void fernandezRixReportsPGDInMetres() {
		assertEquals(StandardAttenuation.getUnits("PGD"), new FernandezRix2005().getOutputType("PGD"));
	}
}
