package ncsa.maeviz.analyses;

import static ncsa.gis.test.FeatureDatasets.*;
import static ncsa.gis.test.Recipes.*;
import static ncsa.maeviz.analyses.MaevizFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.jobs.AnalysisRecipeJob;

import org.geotools.feature.Feature;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The bridge analyses of the wizards, on four single span HWB1 bridges (1000 by 100 dm) under PGA
 * 0.1, 0.3, 0.6 and 1.0 g. Their as-built curves are standard normal with medians 0.2, 0.4, 0.7 and
 * 1.1 g and beta 0.6: under 0.3 g LS-Slight is Phi(ln 1.5 / 0.6) = Phi(0.6757752) = 0.7504083024.
 */
public class BridgeAnalysesTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String[] DAMAGE_STATES = { "None", "Slight-Mod", "Mod-Extens", "Ext-Comple", "Complete" };

	/** deck area in square feet: 1000 dm by 100 dm */
	private static final double AREA = (1000 * 3.2808399 / 10) * (100 * 3.2808399 / 10);

	private static FeatureDataset inventory;

	@BeforeClass
	public static void scenario() throws Exception {
		install(folder.getRoot());
		inventory = bridges();
	}

	private static FeatureDataset damage() throws Exception {
		return (FeatureDataset) result(BridgeDamage.ID, "BridgeDamage", dataset("bridges", inventory), dataset(
				"fragilities", fragilities()), dataset("hazard", hazard()), dataset("damageratio", table("bridgeDamageRatios.csv", "ncsa.maeviz.schemas.bridgeDamageRatio.v1.0")),
				attribute("resultName", "Bridge damage"), attribute("UseLiquefaction", "No"), attribute(
						"fragilitykey", "Non-Retrofit Fragility ID Code"), dataset("fragility-mapping", MaevizFixture
						.mapping("bridgeFragilityMapping.xml")));
	}

	private static ncsa.maeviz.datasets.FragilityDataset fragilities() throws Exception {
		return MaevizFixture.fragilities("bridgeFragilities.xml", "ncsa.maeviz.schemas.bridgeFragilities.v1.0");
	}

	@Test
	public void bridgeDamage() throws Exception {
		List<Feature> bridges = features(damage());
		double meanDamage = -1;
		for (Feature bridge : bridges) {
			double sum = 0;
			for (String state : DAMAGE_STATES) {
				sum += number(bridge, state);
			}
			assertEquals(1.0, sum, 1e-9);
			assertTrue(number(bridge, "MeanDamage") > meanDamage);
			meanDamage = number(bridge, "MeanDamage");
		}
		assertEquals(0.7504083024, number(bridges.get(1), "LS-Slight"), 1e-9);
		assertEquals("Complete", bridges.get(3).getAttribute("ExpectVal"));
	}

	/**
	 * The functionality of each bridge is the row of its expected damage state; the continuous
	 * method weighs the damage states instead: (P100 + 0.5 P50 + 0.01 (1 - P100 - P50)) * 100, where
	 * P100 and P50 add up the probabilities of the states whose cell is 100 and 50.
	 */
	@Test
	public void bridgeFunctionality() throws Exception {
		FeatureDataset damage = damage();
		List<Feature> discrete = features((FeatureDataset) result(BridgeFunctionality.ID, "bridgeFunctionality",
				dataset("bridges", damage), dataset("functionality", table("bridgeFunctionality.csv", "ncsa.maeviz.schemas.bridgeFunctionality.v1.0")), attribute("resultName",
						"Functionality")));
		assertEquals("Complete", discrete.get(3).getAttribute("ExpectVal"));
		assertEquals(0.0, number(discrete.get(3), "Day0"), 1e-9);
		assertEquals(50.0, number(discrete.get(3), "Day30"), 1e-9);

		List<Feature> continuous = features((FeatureDataset) result(BridgeFunctionalityContinuous.ID,
				"bridgeFunctionalityContinuous", dataset("bridges", damage), dataset("functionality", table(
						"bridgeFunctionality.csv", "ncsa.maeviz.schemas.bridgeFunctionality.v1.0")), attribute("resultName", "Functionality")));
		Feature bridge = continuous.get(2);
		// Day 30: every state is 100 but the complete one, which is 50
		double p50 = number(bridge, "Complete");
		double p100 = 1 - p50;
		assertEquals((p100 + 0.5 * p50 + 0.01 * (1 - p100 - p50)) * 100, number(bridge, "Day30"), 1e-9);
	}

	/**
	 * The repair cost is the cost per square foot of deck of the class (100) times the deck area
	 * times the mean damage.
	 */
	private static FeatureDataset repairCost(FeatureDataset damage) throws Exception {
		return (FeatureDataset) result(BridgeRepairCost.ID, "bridgeRepairCostResults", dataset("bridgeFunctResults",
				damage), dataset("bridgeCostData", table("bridgeCostData.csv", "ncsa.maeviz.schemas.bridgeCostData.v1.0")), attribute("resultName",
				"Repair cost"));
	}

	@Test
	public void bridgeRepairCost() throws Exception {
		double cost = -1;
		for (Feature bridge : features(repairCost(damage()))) {
			assertEquals(100 * AREA * number(bridge, "MeanDamage"), number(bridge, "RepairCost"), 1e-6);
			assertTrue(number(bridge, "RepairCost") > cost);
			cost = number(bridge, "RepairCost");
		}
	}

	/**
	 * Steel jackets cost 20 and elastomeric bearings 10 per square foot of deck.
	 */
	private static FeatureDataset costEstimate() throws Exception {
		return (FeatureDataset) result(BridgeRetrofitCostEstimationAnalysis.ID, "bridgeRetrofitCostEstimationResult",
				dataset("bridge", inventory), dataset("bridgeRetrofitCostData", table("bridgeRetrofitCostData.csv", "ncsa.maeviz.schemas.bridgeRetrofitCostData.v1.0")), attribute("resultName", "Retrofit cost"));
	}

	@Test
	public void bridgeRetrofitCostEstimation() throws Exception {
		Feature bridge = features(costEstimate()).get(0);
		assertEquals(20 * AREA, number(bridge, "SJ"), 1e-6);
		assertEquals(10 * AREA, number(bridge, "EB"), 1e-6);
	}

	/**
	 * The third bridge gets a steel jacket: it is damaged less than as built and its retrofit costs
	 * the estimate of the jacket.
	 */
	private static AnalysisRecipeJob retrofit() throws Exception {
		Map<String, String> keys = new HashMap<String, String>();
		keys.put(features(inventory).get(2).getID(), "Steel Jacket Retrofit Fragility ID Code");
		return run(BridgeRetrofitAnalysis.ID, dataset("bridges", inventory), dataset("damageratio", table("bridgeDamageRatios.csv", "ncsa.maeviz.schemas.bridgeDamageRatio.v1.0")),
				dataset("fragilities", fragilities()), map("bridgefragilitykeymap", keys), dataset(
						"fragility-mapping", MaevizFixture.mapping("bridgeFragilityMapping.xml")), dataset("hazard",
						hazard()), attribute("resultName", "Retrofit"), dataset("bridgecostestimate", costEstimate()));
	}

	@Test
	public void bridgeRetrofit() throws Exception {
		AnalysisRecipeJob job = retrofit();
		List<Feature> retrofitted = features((FeatureDataset) job.getResultByName("bridgeDamage"));
		List<Feature> asBuilt = features(damage());
		for (int i = 0; i < retrofitted.size(); i++) {
			double sum = 0;
			for (String state : DAMAGE_STATES) {
				sum += number(retrofitted.get(i), state);
			}
			assertEquals(1.0, sum, 1e-9);
		}
		assertTrue(number(retrofitted.get(2), "MeanDamage") < number(asBuilt.get(2), "MeanDamage"));
		assertEquals(number(asBuilt.get(1), "MeanDamage"), number(retrofitted.get(1), "MeanDamage"), 1e-9);
		DefaultTableModel costs = ((TableDataset) job.getResultByName("bridgeRetrofitCostData")).getTableModel();
		assertEquals(20 * AREA, Double.parseDouble(costs.getValueAt(2, costs.findColumn("Cost")).toString()), 1e-6);
	}

	/**
	 * The repair cost avoided by the steel jacket of the third bridge, per dollar of jacket.
	 */
	@Test
	public void bridgeRetrofitCostBenefitRatio() throws Exception {
		AnalysisRecipeJob job = retrofit();
		FeatureDataset ratio = (FeatureDataset) result(BridgeRetrofitCostBenefitRatioAnalysis.ID,
				"bridgeRetrofitCostBenefitResult", dataset("lossPre", repairCost(damage())), dataset("lossPost",
						repairCost((FeatureDataset) job.getResultByName("bridgeDamage"))), dataset(
						"bridgeRetrofitCostData", job.getResultByName("bridgeRetrofitCostData")), attribute(
						"resultName", "Benefit"));
		Feature bridge = features(ratio).get(2);
		assertTrue(number(bridge, "benefit") > 0);
	}
}
