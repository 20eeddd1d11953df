package ncsa.maeviz.decisionsupport.tasks;

import static ncsa.gis.test.FeatureDatasets.features;
import static ncsa.gis.test.FeatureDatasets.number;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.State;
import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.LocalRepositories;
import ncsa.maeviz.decisionsupport.analyses.Alternatives;

import org.geotools.feature.Feature;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The decision support tasks as the analysis view runs them, on the two alternatives of the
 * decision analyses: two RES1 buildings appraised at 100000, as built (completely damaged, mean
 * damage 0.9) and retrofitted (insignificantly damaged, mean damage 0.005). The multi-attribute
 * utility analysis gives each building its structural repair cost, 30% of its damaged value,
 * undiscounted, its days out of use, and no indoor casualties, which its tables give none for C1.
 */
public class DecisionTasksTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static LocalRepository cache;

	@BeforeClass
	public static void platform() throws Exception {
		AnalysisPlatform.start();
		cache = LocalRepositories.cache(folder.newFolder("cache"));
	}

	/**
	 * The dollars of the as-built alternative's loss of function: 360 days, at 1000 a day.
	 */
	@Test
	public void equivalentCost() throws Exception {
		AnalysisNode node = AnalysisPlatform.node("equivalent-cost-analysis");
		node.getParameter("decisionAttributeValues").setActualValue(attributeValues("Pre-Code", 0));
		node.getParameter("equivalent-cost-analysis.resultName").setActualValue("Equivalent cost");
		List<Feature> asBuilt = features(run(node));
		assertEquals(360 * 1000.0, number(asBuilt.get(0), "functlos_m"), 1e-6);
	}

	/**
	 * With all the weight on the monetary cost, whose utility falls linearly from 1 at none to 0
	 * at 100000: the as-built alternative costs 2 * 27000, the retrofit 2 * 150.
	 */
	@Test
	public void multiAttributeUtility() throws Exception {
		double asBuilt = utility(attributeValues("Pre-Code", 0));
		assertEquals(1 - 0.00001 * 54000, asBuilt, 1e-9);
		assertTrue(utility(attributeValues("Moderate-Code", 1)) > asBuilt);
	}

	/**
	 * Upgrading one as-built building to the retrofit's Moderate-Code leaves the inventory 27000 +
	 * 150 in monetary cost, whose utility per upgrade dollar (20000) is the building's; it has no
	 * low or high code upgrade, so Moderate-Code is its best.
	 */
	@Test
	public void individualUtility() throws Exception {
		AnalysisNode node = weighted("individual-utility-analysis", attributeValues("Pre-Code", 0));
		node.getParameter("upgradedBuildingResults").setActualValue(Arrays.asList(attributeValues("Moderate-Code", 1)));
		Feature building = features(run(node)).get(0);
		assertEquals((1 - 0.00001 * (27000 + 150)) / 20000, number(building, "util_mod"), 1e-12);
		assertEquals(0.0, number(building, "util_low"), 0);
		assertEquals("Moderate-Code", building.getAttribute("best_alt"));
	}

	private static double utility(Dataset attributeValues) throws Exception {
		return number(features(run(weighted("utility-analysis", attributeValues))).get(0), "utility");
	}

	/**
	 * The node of the analysis of the alternative's decision attribute values, with all the weight
	 * on the monetary cost.
	 */
	private static AnalysisNode weighted(String analysis, Dataset attributeValues) throws Exception {
		AnalysisNode node = AnalysisPlatform.node(analysis);
		node.getParameter("decisionAttributeValues").setActualValue(attributeValues);
		node.getParameter("utilityFunctionTable").setActualValue(table(
				"ncsa.maeviz.decisionsupport.schemas.utilityFunctions.v1.0", new String[] { "Curve", "Attribute",
						"Risk_Attitude", "Min", "Max", "Scaling_Factor", "Units", "Shape", "Expression" },
				curve("totalmonetarycost", "1 - 0.00001 * x"), curve("deaths", "1 - 1 * x"), curve("injuries",
						"1 - 1 * x"), curve("functionloss", "1 - 0.001 * x")));
		node.getParameter("weightSpecification").setActualValue("User-Defined");
		node.getParameter("monetaryLossWeight").setActualValue(1.0);
		node.getParameter(analysis + ".resultName").setActualValue("Utility");
		return node;
	}

	private static String[] curve(String category, String expression) {
		return new String[] { category, category, "Risk Averse", "0", "1", "1", "", "linear", expression };
	}

	/**
	 * The multi-attribute utility analysis of an alternative.
	 */
	private static Dataset attributeValues(String code, int alternative) throws Exception {
		AnalysisNode node = AnalysisPlatform.node("multi-attribute-utility-analysis");
		node.getParameter("buildingDamage").setActualValue(stored(Alternatives.damage(code, alternative)));
		node.getParameter("selectedAttributes").setActualValue(Arrays.asList("Structural repair cost", "Loss of function",
				"Indoor deaths", "Indoor injuries"));
		node.getParameter("buildingOccupancyDamageMultiplier").setActualValue(table(
				"ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0", new String[] { "Occupancy", "Structural",
						"AccelerationSensitive", "DriftSensitive", "Content" }, new String[] { "RES1", "30", "20", "40",
						"50" }));
		String[] states = { "Occupancy", "Insignificant", "Moderate", "Heavy", "Complete" };
		node.getParameter("buildingRecoveryTime").setActualValue(table(
				"ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTime.v1.0", states, new String[] { "RES1", "0", "30",
						"120", "360" }));
		node.getParameter("buildingRecoveryTimeMultiplier").setActualValue(table(
				"ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTimeMultiplier.v1.0", states, new String[] { "RES1",
						"0", "0.5", "1", "1" }));
		String[] unread = { "buildingInitialStructureCost", "buildingInitialProjectCost", "buildingPercentOwnerOccupied",
				"buildingDisruptionCost", "buildingRentalCost", "collapseRateTable", "indoorCasualtyTable" };
		for (String key : unread)
			node.getParameter(key).setActualValue(table(node.getParameter(key).getDescription().getTypes().get(0),
					new String[] { "Occupancy" }, new String[] { "RES1" }));
		node.getParameter("discountRate").setActualValue(0.0);
		node.getParameter("timeMultiplier").setActualValue(1.0);
		node.getParameter("regionMultiplier").setActualValue(1.0);
		node.getParameter("multi-attribute-utility-analysis.resultName").setActualValue("Alternative " + alternative);
		return run(node);
	}

	/**
	 * Runs the node's use case as the Execute button does and returns its result.
	 */
	private static Dataset run(AnalysisNode node) throws Exception {
		UseCase useCase = node.getUseCase();
		assertTrue(useCase.isValid());
		AnalysisPlatform.run(useCase, 60);
		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		return node.getResultDatasets().get(0);
	}

	private static TableDataset table(String typeId, String[] columns, String[]... rows) throws Exception {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(rows, columns));
		table.setTypeId(typeId);
		table.setFriendlyName(typeId);
		return (TableDataset) stored(table);
	}

	private static Dataset stored(Dataset dataset) throws Exception {
		return LocalRepositories.store(cache, dataset);
	}
}
