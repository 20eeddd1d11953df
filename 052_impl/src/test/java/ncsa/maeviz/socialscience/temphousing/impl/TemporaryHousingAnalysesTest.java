/*
 * Runs the three temporary housing analyses end to end on small inputs built here, and checks that
 * a further objective is numbered after the built-in ones. Each test builds a part 1 node with
 * part1(), which takes its inputs from dislocation(), alternatives(), hazards(), buildingTypes()
 * and table(). Every input goes through stored() into the cache repository that platform() creates
 * once per class. run() executes a node's use case on a fresh Scenario and returns the datasets it
 * produced, keyed by type id. The first test feeds those results into the optimization node and
 * then into the utility node.
 */
package ncsa.maeviz.socialscience.temphousing.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.State;
import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.CollectionFeatureDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.types.Scenario;

import org.geotools.feature.Feature;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * The three temporary housing analyses in turn, each from the results of the one before, with the
 * runner this bundle contributes: 12 displaced families, three alternatives of 10 families north
 * of a potential hazard, 1, 10 and 50 km away, unsafe within 5 km.
 */
public class TemporaryHousingAnalysesTest {

	/**
	 * One folder for the whole class, deleted after the last test. It holds the cache and, through
	 * java.io.tmpdir, the model's working directories.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String SCHEMAS = "ncsa.maeviz.socialscience.schemas.";

	private static final GeometryFactory gf = new GeometryFactory();

	/**
	 * Every built input dataset is stored here; it is null until platform() has run.
	 */
	private static LocalRepository cache;

	@BeforeClass
	public static void platform() throws Exception {
		// the model works in a new directory under the temporary directory
		System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
		AnalysisPlatform.start();
		// The cache lives in a "cache" subfolder of the class folder.
		cache = LocalRepositories.cache(folder.newFolder("cache"));
	}

	/**
	 * Part 1 finds the alternative 1 km from the hazard infeasible; part 2 places the 12 families
	 * in the two others in each of its 6 solutions (3 objectives, weights in halves); the utility
	 * analysis rates every solution.
	 */
	@Test
	public void temporaryHousing() throws Exception {
		// Only this test sets these four metrics to "Not Used"; the second test leaves them at
		// their defaults.
		AnalysisNode part1 = part1();
		for (String metric : new String[] { "medianHouseholdIncomeMetric", "neighborhoodSafetyMetric",
				"unemploymentRateMetric", "costLivingIndexMetric" })
			part1.getParameter(metric).setActualValue("Not Used");
		Map<String, Dataset> results = run(part1);
		DefaultTableModel feasibility = ((TableDataset) results.get(SCHEMAS + "tempHousingFeasibility.v1.0"))
				.getTableModel();
		// One row per alternative. Row 0 is alternative 1, about 1 km north, inside the hazard's 5
		// km unsafe distance; row 2 is 50 km away. Row 1 is not checked.
		assertEquals(3, feasibility.getRowCount());
		assertEquals("Not_Feasible", feasibility.getValueAt(0, 1));
		assertEquals("Feasible", feasibility.getValueAt(2, 1));

		AnalysisNode part2 = AnalysisPlatform.node("temporaryHousingOptimization");
		// Part 1's analyzed data becomes part 2's saved text files input.
		part2.getParameter("savedTextFiles").setActualValue(results.get(SCHEMAS + "tempHousingAnalyzedData"));
		TableDataset limits = (TableDataset) results.get(SCHEMAS + "tempHousingOptimalLimits.v1.0");
		part2.getParameter("optimalLimits").setActualValue(limits);
		Map<String, String> weights = new HashMap<String, String>();
		// Each key joins the values of columns 0 and 1 of a limits row with no separator, and
		// every objective gets weight "1".
		for (int row = 0; row < limits.getTableModel().getRowCount(); row++)
			weights.put(limits.getTableModel().getValueAt(row, 0) + "" + limits.getTableModel().getValueAt(row, 1), "1");
		part2.getParameter("housingOptimizationWeights").setActualValue(weights);
		part2.getParameter("result-name").setActualValue("Solutions");
		results = run(part2);
		CollectionFeatureDataset solutions = (CollectionFeatureDataset) results.get(SCHEMAS + "tempHousingResults");
		// Six matches three objectives with weights in steps of one half that add to 1: three of
		// the form (1,0,0) and three of the form (.5,.5,0).
		assertEquals(6, solutions.getDatasets().length);
		// Only the first solution is summed. Its assignments must equal the 12 displaced families,
		// the hhdisloc values 7 + 5.
		int placed = 0;
		for (Object o : ((FeatureDataset) solutions.getDatasets()[0]).getFeatures())
			placed += ((Number) ((Feature) o).getAttribute("noassigned")).intValue();
		assertEquals(12, placed);

		AnalysisNode utility = AnalysisPlatform.node("temporaryHousingMAU");
		utility.getParameter("resultMetrics").setActualValue(
				results.get("ncsa.maeviz.socialscience.tempHousingResultMetrics"));
		Map<String, String> factors = new HashMap<String, String>();
		// Each value is "factor__weight": magnifying factor 1, with utility weights 0.5, 0.25 and
		// 0.25 that add to 1.
		factors.put("SocioEconomic-Objective", "1__0.5");
		factors.put("Public-Safety-Objective", "1__0.25");
		factors.put("Public-Expenditures-Objective", "1__0.25");
		utility.getParameter("objectiveFactors").setActualValue(factors);
		utility.getParameter("temporaryHousingMAU.resultName").setActualValue("Utilities");
		DefaultTableModel utilities = ((TableDataset) run(utility).get(SCHEMAS + "tempHousingMAU.v1.0"))
				.getTableModel();
		// One utility row per part 2 solution.
		assertEquals(6, utilities.getRowCount());
		double overall = Double.parseDouble(utilities.getValueAt(0, utilities.findColumn("Overall Utility")).toString());
		assertTrue(overall >= 0 && overall <= 1);
	}

	/**
	 * With objective three left out, a further objective from the table of more objectives comes
	 * after the public expenditures objective (4): it is objective 5, measured by its own field.
	 */
	@Test
	public void moreObjectivesFollowTheFourBuiltInOnes() throws Exception {
		AnalysisNode part1 = part1();
		// A single additional objective, Comfort, which maximizes the alternatives' quality field.
		part1.getParameter("additionalObjectives").setActualValue(table(SCHEMAS + "tempHousingAdditionalObjectives.v1.0",
				new String[] { "objective", "metric", "field", "unit", "state" }, new String[][] { { "Comfort",
						"ComfortMetric1", "quality", "points", "Maximize" } }));
		DefaultTableModel limits = ((TableDataset) run(part1).get(SCHEMAS + "tempHousingOptimalLimits.v1.0"))
				.getTableModel();
		// Builds "objective:field " for each row. The trailing space in the expected text makes
		// each match cover a whole field name, so "cost_month2" would not pass.
		String fields = "";
		for (int row = 0; row < limits.getRowCount(); row++)
			fields += limits.getValueAt(row, 0) + ":" + limits.getValueAt(row, limits.findColumn("field_name")) + " ";
		assertTrue(fields, fields.contains("4:cost_month ") && fields.contains("5:quality "));
	}

	/**
	 * Part 1 on the dislocation, alternatives, hazard and building tables below, with objective
	 * three left out.
	 */
	private static AnalysisNode part1() throws Exception {
		AnalysisNode part1 = AnalysisPlatform.node("temporaryHousing");
		part1.getParameter("buildingPopulationDislocation").setActualValue(dislocation());
		part1.getParameter("dislocationZoneFieldId").setActualValue("zone");
		part1.getParameter("temporaryHousingAlternatives").setActualValue(alternatives());
		// addValue adds this hazard dataset to the parameter's values instead of replacing them.
		part1.getParameter("potentialHazards").addValue(hazards());
		part1.getParameter("buildingTypesDataTable").setActualValue(buildingTypes());
		// Two performance levels: level 1 from 0.9, which can be occupied, and level 2 from 0.5,
		// which cannot.
		part1.getParameter("buildingPerformanceTable").setActualValue(table(SCHEMAS + "tempHousingBuildingPerformance.v1.0",
				new String[] { "Level_ID", "Li_min", "Can_Be_Occupied" }, new String[][] { { "1", "0.9", "1" },
						{ "2", "0.5", "0" } }));
		// The keys match the Env_Area1 and Env_Area2 columns of alternatives(), and their weights
		// 0.6 + 0.4 add to 1.
		Map<String, String> areas = new HashMap<String, String>();
		areas.put("Env_Area1", "0.6");
		areas.put("Env_Area2", "0.4");
		part1.getParameter("environmentalareas").setActualValue(areas);
		part1.getParameter("objectiveThree").setActualValue("Not Used");
		part1.getParameter("result-name").setActualValue("Housing");
		return part1;
	}

	/**
	 * Runs the node's use case as the Execute button does; returns the results it adds to the
	 * scenario, by type id.
	 */
	private static Map<String, Dataset> run(AnalysisNode node) throws Exception {
		UseCase useCase = node.getUseCase();
		// A new Scenario for each run, so the returned map holds only this run's results.
		Scenario scenario = new Scenario();
		useCase.setScenario(scenario);
		// An invalid use case fails the test before it runs.
		assertTrue(useCase.isValid());
		AnalysisPlatform.run(useCase, 120);
		// On failure, the message shows the use case's throwable, or "null" if it has none.
		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		// If two results share a type id, the later one replaces the earlier in the map.
		for (Dataset result : scenario.getDatasets())
			results.put(result.getTypeId(), result);
		return results;
	}

	private static FeatureDataset dislocation() throws Exception {
		List<Object[]> rows = new LinkedList<Object[]>();
		// The buildings sit 0.1 degree west of the hazard. Their hhdisloc values, 7 and 5, give
		// the 12 families and their popdisloc values give 36 people, all in zone "1".
		rows.add(new Object[] { gf.createPoint(new Coordinate(-90.1, 34.9)), "b1", 7.0, 21.0, "1" });
		rows.add(new Object[] { gf.createPoint(new Coordinate(-90.1, 34.95)), "b2", 5.0, 15.0, "1" });
		return store("dislocation", new String[] { "the_geom", "guid", "hhdisloc", "popdisloc", "zone" }, new Class<?>[] {
				Geometry.class, String.class, Double.class, Double.class, String.class }, rows, SCHEMAS
				+ "buildingPopulationDislocation.v1.0");
	}

	/**
	 * Alternatives 1, 2 and 3, of 10 families each, 1, 10 and 50 km north of the hazard.
	 */
	private static FeatureDataset alternatives() throws Exception {
		String[] names = { "the_geom", "tempid", "capacity", "struct_typ", "quality", "deliv_time", "tot_crime",
				"cost_month", "Env_Area1", "Env_Area2" };
		Class<?>[] classes = { Geometry.class, Integer.class, Integer.class, String.class, Double.class, Double.class,
				Double.class, Double.class, Double.class, Double.class };
		// Offsets in degrees of latitude. At about 111 km per degree, 0.009, 0.09 and 0.45 give
		// roughly 1, 10 and 50 km.
		double[] north = { 0.009, 0.09, 0.45 };
		List<Object[]> rows = new LinkedList<Object[]>();
		// For i = 0, 1, 2 the values are: tempid 1..3, quality 5, 4, 3, deliv_time 10, 15, 20,
		// cost_month 800, 700, 600, and Env_Area2 0, 1, 2.
		for (int i = 0; i < north.length; i++)
			rows.add(new Object[] { gf.createPoint(new Coordinate(-90.0, 35.0 + north[i])), i + 1, 10, "trailer",
					5.0 - i, 10.0 + 5 * i, 0.0, 800.0 - 100 * i, 1.0, (double) i });
		return store("alternatives", names, classes, rows, SCHEMAS + "tempHousingAlternatives.v1.0");
	}

	private static FeatureDataset hazards() throws Exception {
		List<Object[]> rows = new LinkedList<Object[]>();
		// The hazard is at the alternatives' longitude: id 1, probability 0.5, unsafe within 5,
		// vulnerable within 20.
		rows.add(new Object[] { gf.createPoint(new Coordinate(-90.0, 35.0)), 1, 0.5, 5.0, 20.0 });
		return store("hazards", new String[] { "the_geom", "hazard_id", "probabilit", "unsaf_dist", "vuln_dist" },
				new Class<?>[] { Geometry.class, Integer.class, Double.class, Double.class, Double.class }, rows, SCHEMAS
						+ "potentialHazards.v1.0");
	}

	private static TableDataset buildingTypes() throws Exception {
		// Twenty-two columns: four named ones, then c1 to c18 at index 4 to 21, all "0".
		String[] columns = new String[22];
		String[] row = new String[22];
		columns[0] = "Struct_Typ";
		columns[1] = "Hazard_ID";
		columns[2] = "Performance_1";
		columns[3] = "Performance_2";
		// "trailer" and hazard "1" match the struct_typ of every alternative and the hazard's id.
		row[0] = "trailer";
		row[1] = "1";
		row[2] = "0.8";
		row[3] = "0.6";
		for (int i = 1; i <= 18; i++) {
			columns[i + 3] = "c" + i;
			row[i + 3] = "0";
		}
		return table(SCHEMAS + "tempHousingBuildingTypes.v1.0", columns, new String[][] { row });
	}

	private static FeatureDataset store(String typeName, String[] names, Class<?>[] classes, List<Object[]> rows,
			String typeId) throws Exception {
		// Builds the feature dataset in memory, then stores it in the cache.
		return (FeatureDataset) stored(FeatureDatasets.features(typeName, names, classes, rows, typeId));
	}

	private static TableDataset table(String typeId, String[] columns, String[][] rows) throws Exception {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(rows, columns));
		table.setTypeId(typeId);
		// The friendly name is the first column's header.
		table.setFriendlyName(columns[0]);
		return (TableDataset) stored(table);
	}

	private static Dataset stored(Dataset dataset) throws Exception {
		// Callers cast the returned dataset back to the type they stored.
		return LocalRepositories.store(cache, dataset);
	}
}
