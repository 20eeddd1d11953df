/*
 * Tests the scenario earthquake model and its grid task directly, outside the analysis framework.
 * Each test builds a ScenarioEarthquake or ScenarioEarthquakeTask with Atkinson and Boore (1995)
 * at weight 1.0, an epicentre at (0, 0) and a given magnitude, then checks one behaviour: the site
 * class surviving a refused hazard, an unregistered model being ignored, liquefaction scaling past
 * the last table row, and the task failing on cells it cannot compute. The plugin registry is
 * installed once before any test so that attenuation ids resolve.
 */
package ncsa.maeviz.hazard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.test.FeatureDatasets;
import ncsa.maeviz.hazard.exceptions.UnsupportedHazardException;
import ncsa.maeviz.hazard.liquefaction.RixLiquefaction;
import ncsa.maeviz.hazard.tasks.ScenarioEarthquakeTask;
import ncsa.maeviz.hazard.util.HazardUtil;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A scenario earthquake of magnitude 7 evaluated with Atkinson and Boore (1995), which has no PGV.
 */
public class ScenarioEarthquakeTest {

	/**
	 * Only builds points and polygons, so sharing it across tests carries no state between them.
	 */
	private static final GeometryFactory GEOMETRY = new GeometryFactory();

	@BeforeClass
	public static void registry() {
		// Without the registry the attenuation ids given below could not be turned into models.
		PluginRegistry.install();
	}

	/**
	 * The deviation is taken at site class B; when the model refuses the hazard, the earthquake
	 * keeps its own site class (D) for the sites evaluated after.
	 */
	@Test
	public void refusedDeviationKeepsTheSiteClass() throws Exception {
		ScenarioEarthquake earthquake = new ScenarioEarthquake();
		// A single model at weight 1.0, so every value the earthquake gives is that model's alone.
		earthquake.setAttenuationModels(Collections.singletonMap("ncsa.maeviz.hazard.attenuations.AtkinsonBoore1995",
				Double.valueOf(1.0)));
		earthquake.setSourceSite(new Site(GEOMETRY.createPoint(new Coordinate(0, 0)), 10));
		EqParameters eq = new EqParameters();
		eq.setMagnitude(7);
		earthquake.setRuptureParameters(eq);
		earthquake.setSiteFactorParameters(new EqSiteFactorParameters());
		earthquake.setSiteClass("D");

		try {
			// The site lies 0.3 degrees north of the epicentre, since coordinates are (longitude,
			// latitude).
			earthquake.getStandardDeviationValueAtPoint(new Site(GEOMETRY.createPoint(new Coordinate(0, 0.3))), "PGV");
			fail("PGV was not refused");
		} catch (UnsupportedHazardException e) {
			// expected
		}
		// If the temporary class B had stayed set after the exception, this would read B instead
		// of D.
		assertEquals("D", HazardUtil.getSiteClass(earthquake.getSiteClass()));
	}

	/**
	 * Atkinson and Boore (1995) with a model that is not registered: the model is left out, and the
	 * PGA is that of Atkinson and Boore alone.
	 */
	@Test
	public void unknownModelIsLeftOut() throws Exception {
		Map<String, Double> models = new HashMap<String, Double>();
		models.put("ncsa.maeviz.hazard.attenuations.AtkinsonBoore1995", Double.valueOf(1.0));
		// Both ids get the same weight, and HashMap order is unspecified, so the result must not
		// depend on which id is met first.
		models.put("ncsa.maeviz.hazard.attenuations.FernandezRix2005", Double.valueOf(1.0));
		ScenarioEarthquake earthquake = new ScenarioEarthquake();
		earthquake.setAttenuationModels(models);
		ScenarioEarthquake alone = new ScenarioEarthquake();
		alone.setAttenuationModels(Collections.singletonMap("ncsa.maeviz.hazard.attenuations.AtkinsonBoore1995", Double.valueOf(1.0)));
		EqParameters eq = new EqParameters();
		eq.setMagnitude(7);
		// Both earthquakes share one EqParameters instance and the same source, so only their
		// model maps differ.
		for (ScenarioEarthquake e : new ScenarioEarthquake[] { earthquake, alone }) {
			e.setSourceSite(new Site(GEOMETRY.createPoint(new Coordinate(0, 0)), 10));
			e.setRuptureParameters(eq);
			e.setSiteFactorParameters(new EqSiteFactorParameters());
		}
		Site site = new Site(GEOMETRY.createPoint(new Coordinate(0, 0.3)));

		// The tolerance is near zero because both sides should come from the same computation.
		assertEquals(alone.getValueAtPoint(site, "PGA"), earthquake.getValueAtPoint(site, "PGA"), 1e-12);
	}

	/**
	 * Magnitude 8.5 with Rix liquefaction whose magnitude scaling table ends at 8.0: the last
	 * row's factor, 0.8, scales the PGA.
	 */
	@Test
	public void liquefactionBeyondTheMagnitudeScalingTable() throws Exception {
		ScenarioEarthquake earthquake = new ScenarioEarthquake();
		earthquake.setAttenuationModels(Collections.singletonMap("ncsa.maeviz.hazard.attenuations.AtkinsonBoore1995",
				Double.valueOf(1.0)));
		earthquake.setSourceSite(new Site(GEOMETRY.createPoint(new Coordinate(0, 0)), 10));
		EqParameters eq = new EqParameters();
		// Magnitude 8.5 lies past the scaling table's last row (8.0), so its factor 0.8 applies.
		eq.setMagnitude(8.5);
		earthquake.setRuptureParameters(eq);
		earthquake.setSiteFactorParameters(new EqSiteFactorParameters());
		earthquake.setSiteClass("D");
		// The square spans -2 to 2 on both axes, so the site at (0, 1) lies inside the Holocene
		// unit.
		Polygon square = GEOMETRY.createPolygon(GEOMETRY.createLinearRing(new Coordinate[] { new Coordinate(-2, -2),
				new Coordinate(2, -2), new Coordinate(2, 2), new Coordinate(-2, 2), new Coordinate(-2, -2) }), null);
		RixLiquefaction rix = new RixLiquefaction();
		rix.setSurfaceGeology(FeatureDatasets.dataset(FeatureDatasets.collection("surfaceGeology", new String[] { "the_geom",
				"geology" }, new Class<?>[] { Polygon.class, String.class }, Collections.singletonList(new Object[] { square,
				"Holocene" })), null, null));
		rix.setLPIMagnitudeScaling(table(new String[] { "magnitude", "scaling" }, new String[][] { { "6.0", "1.0" }, { "8.0", "0.8" } }));
		// Two rows for LPI 15 on the same unit that differ only by test type.
		rix.setLPICoefficients(table(new String[] { "geology", "test", "lpi", "a", "b", "c" }, new String[][] {
				{ "Holocene", "Cone Penetration Test", "15", "1.0", "40.0", "12.0" },
				{ "Holocene", "Standard Penetration Test", "15", "1.0", "30.0", "10.0" } }));
		earthquake.setLiquefaction(rix);
		Point site = GEOMETRY.createPoint(new Coordinate(0, 1));

		// Only the first entry is checked here; the test makes no claim about any others.
		double[] failure = earthquake.getProbabilityOfGroundFailure(site);

		// The expected PGA is computed at the same point through the same model, so it matches
		// what the failure calculation read.
		double pga = earthquake.getValueAtPoint(new Site(site), "PGA");
		// Worked case: M 8.5 > 8.0, so the factor is the last row's 0.8 rather than the 1.0 of the
		// 6.0 row.
		assertEquals(rix.getLPIValue(pga, "Holocene", 0.8), failure[0], 1e-12);
	}

	/**
	 * The task with embayment defaults on and no embayment dataset loaded: its cells cannot be
	 * computed, so the task fails instead of returning its rasters.
	 */
	@Test(expected = TaskException.class)
	public void taskFailsOnACellItCannotCompute() throws Exception {
		ScenarioEarthquakeTask task = new ScenarioEarthquakeTask();
		task.setAttenuationModels(new HashMap<String, String>(Collections.singletonMap(
				"ncsa.maeviz.hazard.attenuations.AtkinsonBoore1995", "1.0")));
		task.setOutputMap(Collections.singletonMap("pga", "PGA"));
		task.setMagnitude(7.0);
		task.setLatitude(0.0);
		task.setLongitude(0.0);
		// A 0.1 degree square from (0, 0) to (0.1, 0.1), starting at the epicentre.
		task.setMaxX(0.1);
		task.setMaxY(0.1);
		task.setMinX(0);
		task.setMinY(0);
		// An empty map gives the task no embayment dataset.
		task.setParameters(new HashMap<String, AnalysisParameter>());

		task.execute(new NullProgressMonitor());
	}

	/**
	 * DefaultTableModel keeps each cell as the String given, so numeric columns such as "8.0" are
	 * text.
	 */
	private static TableDataset table(String[] columns, String[][] rows) {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(rows, columns));
		return table;
	}
}
