package ncsa.maeviz.ui.wizards;

import static ncsa.maeviz.ui.wizards.WizardFixture.choose;
import static ncsa.gis.test.FeatureDatasets.number;
import static ncsa.maeviz.ui.wizards.WizardFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.ui.wizards.AnalysisWizard;

import org.eclipse.swt.widgets.Control;
import org.geotools.feature.Feature;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The bridge analysis wizards as a user runs them on one scenario: four single span HWB1 bridges
 * (1000 by 100 dm) under PGA 0.1, 0.3, 0.6 and 1.0 g, with the fragility data and tables the
 * MAEviz bundle ships. Their as-built curves are standard normal with medians 0.2, 0.4, 0.7 and
 * 1.1 g and beta 0.6. Results that other wizards take as input are made once, by their own wizard.
 */
public class BridgeWizardsTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String[] DAMAGE_STATES = { "None", "Slight-Mod", "Mod-Extens", "Ext-Comple", "Complete" };

	/** deck area in square feet: 1000 dm by 100 dm */
	private static final double AREA = (1000 * 3.2808399 / 10) * (100 * 3.2808399 / 10);

	private static WizardFixture fixture;

	private static FeatureDataset damage;

	private static FeatureDataset costEstimate;

	private static List<Dataset> retrofit;

	@BeforeClass
	public static void scenario() throws Exception {
		fixture = new WizardFixture(folder.newFolder("state"));
		fixture.addHazard("PGA");
		fixture.addBridges("Bridges");
		fixture.addFragilities("bridgeFragilities.xml", "Bridge fragilities",
				"ncsa.maeviz.schemas.bridgeFragilities.v1.0");
		fixture.addMapping("bridgeFragilityMapping.xml", "Bridge mapping",
				"ncsa.maeviz.schemas.bridgeFragilityMapping.v1.0");
		fixture.addTable("bridgeDamageRatios.csv", "Damage ratios", "ncsa.maeviz.schemas.bridgeDamageRatio.v1.0");
		fixture.addTable("bridgeFunctionality.csv", "Functionality", "ncsa.maeviz.schemas.bridgeFunctionality.v1.0");
		fixture.addTable("bridgeCostData.csv", "Repair costs", "ncsa.maeviz.schemas.bridgeCostData.v1.0");
		fixture.addTable("bridgeRetrofitCostData.csv", "Retrofit costs",
				"ncsa.maeviz.schemas.bridgeRetrofitCostData.v1.0");
	}

	@AfterClass
	public static void stop() {
		fixture.dispose();
	}

	private static void fillDamagePage(Control page, String name) {
		type(page, "Result name", name);
		choose(page, "Bridges", "Bridges");
		choose(page, "Hazard", "PGA");
		choose(page, "Fragilities", "Bridge fragilities");
		choose(page, "Fragility mapping", "Bridge mapping");
		choose(page, "Damage ratios", "Damage ratios");
	}

	/**
	 * The bridge damage wizard without retrofits.
	 */
	private static FeatureDataset damage() throws Exception {
		if (damage == null) {
			AnalysisWizard wizard = fixture.open("bridgeDamage");
			fillDamagePage(wizard.getPages()[0].getControl(), "Damage");
			damage = (FeatureDataset) WizardFixture.result(fixture.finishAndRun(wizard),
					"ncsa.maeviz.schemas.bridgeDamage.v1.0");
		}
		return damage;
	}

	/**
	 * Under 0.3 g LS-Slight is Phi(ln 1.5 / 0.6) = 0.7504083024.
	 */
	@Test
	public void bridgeDamage() throws Exception {
		List<Feature> bridges = FeatureDatasets.features(damage());
		double meanDamage = -1;
		for (Feature bridge : bridges) {
			double sum = 0;
			for (String state : DAMAGE_STATES)
				sum += number(bridge, state);
			assertEquals(1.0, sum, 1e-9);
			assertTrue(number(bridge, "MeanDamage") > meanDamage);
			meanDamage = number(bridge, "MeanDamage");
		}
		assertEquals(0.7504083024, number(bridges.get(1), "LS-Slight"), 1e-6);
	}

	/**
	 * Steel jackets cost 20 and elastomeric bearings 10 per square foot of deck.
	 */
	private static FeatureDataset costEstimate() throws Exception {
		if (costEstimate == null) {
			costEstimate = (FeatureDataset) fixture.run("bridgeRetrofitCostEstimation",
					"ncsa.maeviz.schemas.bridgeRetrofitCostEstimationResult.v1.0", "Result name", "Cost estimate",
					"Bridges", "Bridges", "Retrofit cost data", "Retrofit costs");
		}
		return costEstimate;
	}

	/**
	 * The bridge damage wizard with a steel jacket for the third bridge (r3), chosen in its
	 * retrofit wizard.
	 */
	private static List<Dataset> retrofit() throws Exception {
		if (retrofit == null) {
			costEstimate();
			AnalysisWizard wizard = fixture.open("bridgeRetrofit");
			Control page = wizard.getPages()[0].getControl();
			fillDamagePage(page, "Retrofit damage");
			fixture.applyRetrofit(page, "Cost estimate", "r3", "Steel Jacket");
			retrofit = fixture.finishAndRun(wizard);
		}
		return retrofit;
	}

	/**
	 * The retrofit wizard's choice reaches the analysis: the third bridge is damaged less than as
	 * built, the second alike, and its jacket costs the estimate.
	 */
	@Test
	public void bridgeRetrofit() throws Exception {
		assertEquals(20 * AREA, number(FeatureDatasets.features(costEstimate()).get(0), "SJ"), 1e-6);

		List<Feature> asBuilt = FeatureDatasets.features(damage());
		List<Feature> retrofitted = FeatureDatasets.features((FeatureDataset) WizardFixture.result(retrofit(),
				"ncsa.maeviz.schemas.bridgeDamage.v1.0"));
		assertTrue(number(retrofitted.get(2), "MeanDamage") < number(asBuilt.get(2), "MeanDamage"));
		assertEquals(number(asBuilt.get(1), "MeanDamage"), number(retrofitted.get(1), "MeanDamage"), 1e-9);
		DefaultTableModel costs = ((TableDataset) WizardFixture.result(retrofit(),
				"ncsa.maeviz.schemas.bridgeRetrofitCostResults.v1.0")).getTableModel();
		assertEquals(20 * AREA, Double.parseDouble(costs.getValueAt(2, costs.findColumn("Cost")).toString()), 1e-6);
	}

	/**
	 * The functionality of each bridge is the row of its expected damage state: the fourth bridge
	 * is completely damaged, closed at first and half open after 30 days. The continuous method
	 * weighs the damage states instead.
	 */
	@Test
	public void bridgeFunctionality() throws Exception {
		damage();
		List<Feature> discrete = FeatureDatasets.features((FeatureDataset) fixture.run("bridgeFunctionality",
				"ncsa.maeviz.schemas.bridgeFunctionalityResults.v1.0", "Result name", "Bridge functionality",
				"Bridge damage", "Damage", "Functionality by damage state", "Functionality"));
		assertEquals(0.0, number(discrete.get(3), "Day0"), 1e-9);
		assertEquals(50.0, number(discrete.get(3), "Day30"), 1e-9);

		Feature bridge = FeatureDatasets.features((FeatureDataset) fixture.run("bridgeFunctionalityContinuous",
				"ncsa.maeviz.schemas.bridgeFunctionalityResults.v1.0", "Result name", "Continuous functionality",
				"Bridge damage", "Damage", "Functionality by damage state", "Functionality")).get(2);
		// Day 30: every state is 100 but the complete one, which is 50
		double p50 = number(bridge, "Complete");
		assertEquals((1 - p50 + 0.5 * p50) * 100, number(bridge, "Day30"), 1e-9);
	}

	/**
	 * The repair cost of the damage result of the given name: the cost per square foot of deck of
	 * the class (100) times the deck area times the mean damage.
	 */
	private static FeatureDataset repairCost(String damageName, String name) throws Exception {
		return (FeatureDataset) fixture.run("bridgeRepairCost", "ncsa.maeviz.schemas.bridgeRepairCostResults.v1.0",
				"Result name", name, "Bridge damage", damageName, "Repair cost data", "Repair costs");
	}

	@Test
	public void bridgeRepairCost() throws Exception {
		damage();
		double cost = -1;
		for (Feature bridge : FeatureDatasets.features(repairCost("Damage", "Repair"))) {
			assertEquals(100 * AREA * number(bridge, "MeanDamage"), number(bridge, "RepairCost"), 1e-6);
			assertTrue(number(bridge, "RepairCost") > cost);
			cost = number(bridge, "RepairCost");
		}
	}

	/**
	 * The repair cost wizard also takes bridge functionality results, which keep the mean damage.
	 */
	@Test
	public void bridgeRepairCostOfFunctionality() throws Exception {
		damage();
		fixture.run("bridgeFunctionality", "ncsa.maeviz.schemas.bridgeFunctionalityResults.v1.0", "Result name",
				"Functionality for repair", "Bridge damage", "Damage", "Functionality by damage state", "Functionality");
		for (Feature bridge : FeatureDatasets.features(repairCost("Functionality for repair", "Repair by functionality")))
			assertEquals(100 * AREA * number(bridge, "MeanDamage"), number(bridge, "RepairCost"), 1e-6);
	}

	/**
	 * The repair cost the steel jacket of the third bridge avoids, per dollar of jacket.
	 */
	@Test
	public void bridgeRetrofitCostBenefitRatio() throws Exception {
		damage();
		retrofit();
		repairCost("Damage", "Repair before");
		repairCost("Retrofit damage", "Repair after");
		Feature bridge = FeatureDatasets.features((FeatureDataset) fixture.run("bridgeRetrofitCostBenefitRatio",
				"ncsa.maeviz.schemas.bridgeRetrofitCostBenefitResult.v1.0", "Result name", "Benefit",
				"Repair cost before retrofit", "Repair before", "Repair cost after retrofit", "Repair after",
				"Retrofit costs", "Retrofit damage")).get(2);
		assertTrue(number(bridge, "benefit") > 0);
	}
}
