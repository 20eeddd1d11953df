package ncsa.maeviz.hazard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import ncsa.analysis.State;
import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.util.RasterUtils;
import ncsa.maeviz.hazard.datasets.HazardDataset;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scenario earthquake as the analysis view runs it: a node of a use case made from its
 * description, compiled into a script (define the earthquake, evaluate it on each grid cell, make
 * the hazard result) and run; the result is stored in the cache repository and read back.
 */
public class ScenarioEarthquakeScriptTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void platform() throws Exception {
		AnalysisPlatform.start();
		LocalRepositories.cache(folder.newFolder("cache"));
	}

	/**
	 * Magnitude 6.5 with one attenuation model, PGA on a 0.1 degree grid east of the epicentre: the
	 * stored raster falls from cell to cell away from it, and keeps its earthquake.
	 */
	@Test
	public void pgaFallsWithDistance() throws Exception {
		AnalysisNode node = AnalysisPlatform.node("scenario-earthquake");
		UseCase useCase = node.getUseCase();
		node.loadDefaults();
		node.getParameter("hazard.resultName").setActualValue("Scenario PGA");
		node.getParameter("attenuation").setActualValue("Boore, Joyner and Fumal (1997)");
		node.getParameter("latitude").setActualValue(Double.valueOf(35.0));
		node.getParameter("longitude").setActualValue(Double.valueOf(-90.0));
		node.getParameter("magnitude").setActualValue(Double.valueOf(6.5));
		node.getParameter("minx").setActualValue(Double.valueOf(-90.0));
		node.getParameter("maxx").setActualValue(Double.valueOf(-89.5));
		node.getParameter("miny").setActualValue(Double.valueOf(34.9));
		node.getParameter("maxy").setActualValue(Double.valueOf(35.1));
		assertTrue(useCase.isValid());

		AnalysisPlatform.run(useCase, 60);

		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		HazardDataset result = (HazardDataset) node.getResultDatasets().get(0);
		assertEquals("Scenario PGA", result.getFriendlyName());
		assertEquals(6.5, result.getScenarioEarthquake().getRuptureParameters().getMagnitude(), 0);
		GeometryFactory geometry = new GeometryFactory();
		double previous = Double.MAX_VALUE;
		for (double longitude = -89.95; longitude < -89.5; longitude += 0.1) {
			double value = RasterUtils.findRasterPoint(geometry.createPoint(new Coordinate(longitude, 35.0)), result);
			assertTrue("PGA " + value + " at " + longitude, value > 0 && value < previous);
			previous = value;
		}
	}
}
