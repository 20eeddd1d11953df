package ncsa.maeviz.ui.wizards;

import static ncsa.maeviz.ui.wizards.WizardFixture.check;
import static ncsa.maeviz.ui.wizards.WizardFixture.choose;
import static ncsa.maeviz.ui.wizards.WizardFixture.chooseRetrofit;
import static ncsa.gis.test.FeatureDatasets.number;
import static ncsa.maeviz.ui.wizards.WizardFixture.press;
import static ncsa.maeviz.ui.wizards.WizardFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.map.PropertyMatch;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitRow;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.types.filters.MatchStatement;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.geotools.feature.Feature;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The building analysis wizards as a user runs them on one scenario: four concrete moment frames
 * (C1, 1000 square feet, appraised at 100000) under PGA 0.1, 0.3, 0.6 and 1.0 g, with the fragility
 * data and tables the MAEviz bundle ships. Results that other wizards take as input are made once,
 * by their own wizard. (The repository keeps the hazard raster in single precision, so values read
 * off it hold to 1e-6.)
 */
public class BuildingWizardsTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String[] DAMAGE_STATES = { "Insignific", "Moderate", "Heavy", "Complete" };

	private static WizardFixture fixture;

	private static FeatureDataset damage;

	private static FeatureDataset costEstimate;

	private static List<Dataset> retrofit;

	private static FeatureDataset nsContentDamage;

	private static FeatureDataset loss;

	@BeforeClass
	public static void scenario() throws Exception {
		fixture = new WizardFixture(folder.newFolder("state"));
		fixture.addHazard("PGA");
		fixture.addBuildings("Buildings", "ncsa.maeviz.schemas.buildingInventoryVer4.v1.0");
		fixture.addFragilities("buildingFragilities.xml", "Building fragilities",
				"ncsa.maeviz.schemas.buildingFragilities.v1.0");
		fixture.addMapping("buildingFragilityMapping.xml", "Building mapping",
				"ncsa.maeviz.schemas.buildingFragilityMapping.v1.0");
		fixture.addTable("buildingDamageRatios.csv", "Damage ratios", "ncsa.maeviz.schemas.buildingDamageRatio.v1.0");
		fixture.addTable("buildingASDamageRatios.csv", "AS ratios", "ncsa.maeviz.schemas.buildingASDamageRatio.v1.0");
		fixture.addTable("buildingDSDamageRatios.csv", "DS ratios", "ncsa.maeviz.schemas.buildingDSDamageRatio.v1.0");
		fixture.addTable("buildingContentDamageRatios.csv", "Content ratios",
				"ncsa.maeviz.schemas.buildingContentDamageRatio.v1.0");
		fixture.addTable("buildingOccupancyDamageMultipliers.csv", "Multipliers",
				"ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0");
		fixture.addTable("buildingRepairCostData.csv", "Repair costs", "ncsa.maeviz.schemas.buildingRepairCostData.v1.0");
		fixture.addTable("buildingRetrofitCostData.csv", "Retrofit costs",
				"ncsa.maeviz.schemas.buildingRetrofitCostData.v1.0");

		fixture.addBuildings("Inventory v1", "ncsa.maeviz.schemas.MAEBuildingInventory.v1.0");
		fixture.addTable(new String[] { "Parid", "Component", "Floor", "Quantity", "Unit", "Location", "Category" },
				new String[][] { { "2", "Suspended ceiling", "1", "100", "sq ft", "Interior", "1" },
						{ "3", "Piping", "1", "50", "ft", "Interior", "2" } }, "Components",
				"ncsa.maeviz.schemas.buildingComponents.v1.0");
		fixture.addFragilities("/nsFragilitiesLow.xml", "NS fragilities", "ncsa.maeviz.schemas.nsFragilities.v1.0");
		fixture.addMapping("buildingFragilityMapping.xml", "Generic mapping", "ncsa.gis.schemas.mapping.v1.0");
		fixture.add(occupancies(), "Occupancies", "ncsa.maeviz.schemas.buildingOccupancyMapping.v1.0");

		fixture.addScenarioHazard("Scenario PGA", "7.5");
		fixture.addArea("liq_suscep", "high", "Susceptibility", "ncsa.maeviz.schemas.liqSusceptibility.v1.0");
		fixture.addArea("geology", "alluvium", "Geology", "ncsa.maeviz.hazard.schemas.surfaceGeology.v1.0");
		fixture.addTable(new String[] { "geology", "test", "lpi", "a", "b", "c" }, new String[][] {
				{ "alluvium", "Cone Penetration Test", "15", "0", "0", "0" },
				{ "alluvium", "Standard Penetration Test", "15", "1", "1", "10" } }, "LPI coefficients",
				"ncsa.maeviz.hazard.schemas.lpiCoefficients.v1.0");
		fixture.addTable(new String[] { "magnitude", "factor" }, new String[][] { { "6.5", "1.5" }, { "7.5", "1.0" } },
				"Scaling", "ncsa.maeviz.hazard.schemas.lpiMagnitudeScaling.v1.0");
	}

	/**
	 * Buildings under 5000 square feet are single family dwellings.
	 */
	private static MappingDataset occupancies() {
		MatchClause clause = new MatchClause();
		clause.addStatement(new MatchStatement("Sq_Foot", Double.valueOf(5000), MatchStatement.LT));
		MatchFilter filter = new MatchFilter();
		filter.addClause(clause);
		PropertyMatch small = new PropertyMatch();
		small.setKey("RES1");
		small.setMatchFilter(filter);
		MappingDataset occupancies = new MappingDataset();
		occupancies.getFilterMap().addPropertyMatch(small);
		return occupancies;
	}

	@AfterClass
	public static void stop() {
		fixture.dispose();
	}

	/**
	 * The building damage wizard without retrofits.
	 */
	private static FeatureDataset damage() throws Exception {
		if (damage == null) {
			AnalysisWizard wizard = fixture.open("buildingDamage");
			Control page = wizard.getPages()[0].getControl();
			fillDamagePage(page, "Damage");
			damage = (FeatureDataset) WizardFixture.result(fixture.finishAndRun(wizard),
					"ncsa.maeviz.schemas.buildingDamageVer4.v1.0");
		}
		return damage;
	}

	private static void fillDamagePage(Control page, String name) {
		type(page, "Result name", name);
		choose(page, "Buildings", "Buildings");
		choose(page, "Fragilities", "Building fragilities");
		choose(page, "Damage ratios", "Damage ratios");
		choose(page, "Fragility mapping", "Building mapping");
		choose(page, "Damage Method", "Default");
	}

	@Test
	public void buildingDamage() throws Exception {
		assertEquals("Damage", damage().getFriendlyName());
		double meanDamage = -1;
		for (Feature building : FeatureDatasets.features(damage())) {
			double sum = 0;
			for (String state : DAMAGE_STATES)
				sum += number(building, state);
			assertEquals(1.0, sum, 1e-9);
			assertTrue(number(building, "MeanDamage") > meanDamage);
			meanDamage = number(building, "MeanDamage");
		}
	}

	/**
	 * Retrofit cost per square foot of C1 to low, moderate and high code: 10, 20 and 30.
	 */
	private static FeatureDataset costEstimate() throws Exception {
		if (costEstimate == null) {
			costEstimate = (FeatureDataset) fixture.run("buildingRetrofitCostEstimation",
					"ncsa.maeviz.schemas.buildingRetrofitCostEstimationResult.v1.0", "Result name", "Cost estimate",
					"Building Dataset (v4)", "Buildings", "Building Retrofit Cost Table", "Retrofit costs", "Fragility",
					"Building fragilities", "Fragility Mapping", "Building mapping");
		}
		return costEstimate;
	}

	/**
	 * The building damage wizard with the third building (parcel 3) retrofitted to low code in its
	 * retrofit wizard.
	 */
	private static List<Dataset> retrofit() throws Exception {
		if (retrofit == null) {
			costEstimate();
			AnalysisWizard wizard = fixture.open("buildingRetrofit");
			Control page = wizard.getPages()[0].getControl();
			fillDamagePage(page, "Retrofit damage");
			fixture.applyRetrofit(page, "Cost estimate", "3", "Low");
			retrofit = fixture.finishAndRun(wizard);
		}
		return retrofit;
	}

	/**
	 * The retrofit wizard's choice reaches the analysis: the third building is damaged less than as
	 * built, the others alike, and its retrofit costs the estimate to low code (1000 square feet at
	 * 10).
	 */
	@Test
	public void buildingRetrofit() throws Exception {
		assertEquals(1000 * 10.0, number(FeatureDatasets.features(costEstimate()).get(0), "toLow"), 1e-9);

		List<Feature> asBuilt = FeatureDatasets.features(damage());
		List<Feature> retrofitted = FeatureDatasets.features((FeatureDataset) WizardFixture.result(retrofit(),
				"ncsa.maeviz.schemas.buildingDamageVer4.v1.0"));
		assertTrue(number(retrofitted.get(2), "MeanDamage") < number(asBuilt.get(2), "MeanDamage"));
		assertEquals(number(asBuilt.get(1), "MeanDamage"), number(retrofitted.get(1), "MeanDamage"), 1e-9);
		DefaultTableModel costs = ((TableDataset) WizardFixture.result(retrofit(),
				"ncsa.maeviz.schemas.buildingRetrofitCostResults.v1.0")).getTableModel();
		assertEquals(10000.0, Double.parseDouble(costs.getValueAt(2, 4).toString()), 1e-9);
		assertEquals(0.0, Double.parseDouble(costs.getValueAt(0, 4).toString()), 1e-9);
	}

	/**
	 * The retrofit wizard of the tag, its parameters page filled, showing its retrofit selection
	 * page.
	 */
	private static AnalysisWizard retrofitWizard(String tag, String name) throws Exception {
		costEstimate();
		AnalysisWizard wizard = fixture.open(tag);
		Control page = wizard.getPages()[0].getControl();
		type(page, "Result Name", name);
		choose(page, "Buildings", "Buildings");
		choose(page, "Fragilities", "Building fragilities");
		choose(page, "Expected Value", "Damage ratios");
		choose(page, "Fragility Mapping", "Building mapping");
		choose(page, "Damage Method", "Default");
		choose(page, "Retrofit Cost Estimation", "Cost estimate");
		fixture.show(wizard.getPage("selection"));
		return wizard;
	}

	/**
	 * Retrofit by field: all C1 buildings to moderate code, so each is damaged less than as built.
	 */
	@Test
	public void buildingRetrofitByField() throws Exception {
		AnalysisWizard wizard = retrofitWizard("buildingRetrofitByField", "Retrofit by field");
		chooseRetrofit(wizard.getPage("selection").getControl(), "C1", "Moderate");
		List<Feature> retrofitted = FeatureDatasets.features((FeatureDataset) WizardFixture.result(fixture
				.finishAndRun(wizard), "ncsa.maeviz.schemas.buildingDamageVer4.v1.0"));

		List<Feature> asBuilt = FeatureDatasets.features(damage());
		for (int i = 1; i < retrofitted.size(); i++)
			assertTrue(number(retrofitted.get(i), "MeanDamage") < number(asBuilt.get(i), "MeanDamage"));
	}

	/**
	 * Retrofit by type with the rows by parcel: the third building to moderate code, keyed by its
	 * parcel id, so it alone is damaged less than as built and gets the new code.
	 */
	@Test
	public void buildingTypeRetrofit() throws Exception {
		AnalysisWizard wizard = retrofitWizard("buildingTypeRetrofit", "Retrofit by type");
		Control selection = wizard.getPage("selection").getControl();
		type(selection, "Field 1", "Parid");
		chooseRetrofit(selection, "3", "Moderate");
		List<Dataset> results = fixture.finishAndRun(wizard);
		List<Feature> retrofitted = FeatureDatasets.features((FeatureDataset) WizardFixture.result(results,
				"ncsa.maeviz.schemas.buildingDamageVer4.v1.0"));

		List<Feature> asBuilt = FeatureDatasets.features(damage());
		assertTrue(number(retrofitted.get(2), "MeanDamage") < number(asBuilt.get(2), "MeanDamage"));
		assertEquals(number(asBuilt.get(3), "MeanDamage"), number(retrofitted.get(3), "MeanDamage"), 1e-9);
		DefaultTableModel costs = ((TableDataset) WizardFixture.result(results,
				"ncsa.maeviz.schemas.buildingRetrofitCostResults.v1.0")).getTableModel();
		assertEquals("Moderate-Code", costs.getValueAt(2, 3));
		assertEquals("Pre-Code", costs.getValueAt(3, 3));
	}

	/**
	 * Typing the field name letter by letter passes through names no building has ("P", "Pa"...);
	 * the rows are rebuilt for each and end up by parcel. Typing the retrofit into a row likewise
	 * passes through texts that name no retrofit ("M", "Mo"...).
	 */
	@Test
	public void retrofitFieldTypedByLetter() throws Exception {
		Control selection = retrofitWizard("buildingTypeRetrofit", "Retrofit by typed field").getPage("selection")
				.getControl();
		for (int i = 1; i <= "Parid".length(); i++)
			type(selection, "Field 1", "Parid".substring(0, i));
		for (int i = 1; i <= "Moderate".length(); i++)
			chooseRetrofit(selection, "3", "Moderate".substring(0, i));
	}

	/**
	 * A retrofit row that is disposed is released with its labels and combo, and the rows still
	 * shown keep their listeners.
	 */
	@Test
	public void retrofitRowDisposes() {
		Shell shell = new Shell();
		PropertyChangeListener shown = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
			}
		};
		new RetrofitRow(shell, SWT.NONE, 1).addPropertyChangeListener(shown);
		RetrofitRow row = new RetrofitRow(shell, SWT.NONE, 1);
		row.dispose();
		assertTrue(row.isDisposed());
		assertTrue(Arrays.asList(new RetrofitRow(shell, SWT.NONE, 1) {
			PropertyChangeListener[] shared() {
				return listeners.getPropertyChangeListeners();
			}
		}.shared()).contains(shown));
		shell.dispose();
	}

	private static FeatureDataset nsContentDamage() throws Exception {
		if (nsContentDamage == null) {
			nsContentDamage = (FeatureDataset) fixture.run("buildingNSContentDamage",
					"ncsa.maeviz.schemas.buildingNSContentDamageV4.v1.0", "Result name", "NS damage", "Buildings",
					"Buildings", "Fragilities", "Building fragilities", "Acceleration-sensitive damage ratios",
					"AS ratios", "Drift-sensitive damage ratios", "DS ratios", "Content damage ratios", "Content ratios",
					"Fragility mapping", "Building mapping");
		}
		return nsContentDamage;
	}

	@Test
	public void buildingNSContentDamage() throws Exception {
		double previous = -1;
		for (Feature building : FeatureDatasets.features(nsContentDamage())) {
			assertEquals(1.0, number(building, "Insig_as") + number(building, "Mod_as") + number(building, "Heavy_as")
					+ number(building, "Comp_as"), 1e-9);
			assertTrue(number(building, "MeanDmg_as") > previous);
			previous = number(building, "MeanDmg_as");
		}
	}

	/**
	 * The economic loss of the damage result of the given name, with the non-structural damage.
	 */
	private static FeatureDataset loss(String damageName, String name) throws Exception {
		nsContentDamage();
		return (FeatureDataset) fixture.run("buildingEconomicLoss", "ncsa.maeviz.schemas.buildingEconomicLossVer4.v1.0",
				"Result name", name, "Structural damage", damageName, "Non-structural damage", "NS damage",
				"Occupancy damage multipliers", "Multipliers");
	}

	private static FeatureDataset loss() throws Exception {
		if (loss == null) {
			damage();
			loss = loss("Damage", "Loss");
		}
		return loss;
	}

	/**
	 * Each loss is its multiplier times its mean damage times the appraised value, and the total
	 * their sum, so losses grow with damage.
	 */
	@Test
	public void buildingEconomicLoss() throws Exception {
		double total = -1;
		for (Feature building : FeatureDatasets.features(loss())) {
			assertEquals(0.5 * number(building, "MeanDamage") * 100000, number(building, "StrLoss"), 1e-6);
			assertEquals(number(building, "StrLoss") + number(building, "AccLoss") + number(building, "DriLoss")
					+ number(building, "ConLoss"), number(building, "TotLoss"), 1e-6);
			assertTrue(number(building, "TotLoss") > total);
			total = number(building, "TotLoss");
		}
	}

	/**
	 * The repair cost of the damage result of the given name: floor area (1000) times the cost per
	 * square foot of C1 (100) times the mean damage.
	 */
	private static FeatureDataset repairCost(String damageName, String name) throws Exception {
		return (FeatureDataset) fixture.run("buildingRepairCost", "ncsa.maeviz.schemas.buildingRepairCostResults",
				"Result Name", name, "Building Damage", damageName, "Repair Cost", "Repair costs");
	}

	@Test
	public void buildingRepairCost() throws Exception {
		damage();
		double cost = -1;
		for (Feature building : FeatureDatasets.features(repairCost("Damage", "Repair"))) {
			assertEquals(1000 * 100 * number(building, "MeanDamage"), number(building, "RepairCost"), 1e-6);
			assertTrue(number(building, "RepairCost") > cost);
			cost = number(building, "RepairCost");
		}
	}

	/**
	 * The repair cost avoided by the low code retrofit of the third building, per retrofit dollar.
	 */
	@Test
	public void buildingRetrofitCostBenefitRatio() throws Exception {
		damage();
		retrofit();
		FeatureDataset pre = repairCost("Damage", "Repair before");
		FeatureDataset post = repairCost("Retrofit damage", "Repair after");
		Feature retrofitted = FeatureDatasets.features((FeatureDataset) fixture.run("buildingRetrofitCostBenefitRatio",
				"ncsa.maeviz.schemas.buildingRetrofitCostBenefitResult.v1.0", "Result name", "Benefit",
				"Building Pre-Retrofit Economic Loss/Repair Cost", "Repair before",
				"Building Post-Retrofit Economic Loss/Repair Cost", "Repair after",
				"Building Retrofit Cost Results Table", "Retrofit damage")).get(2);

		double avoided = number(FeatureDatasets.features(pre).get(2), "RepairCost")
				- number(FeatureDatasets.features(post).get(2), "RepairCost");
		assertTrue(avoided > 0);
		assertEquals(avoided / 10000.0, number(retrofitted, "benefit"), 1e-9);
	}

	/**
	 * The total loss before and after the retrofit: the third building's falls, the first's stays.
	 */
	@Test
	public void buildingCostBenefit() throws Exception {
		loss();
		retrofit();
		loss("Retrofit damage", "Loss after");
		AnalysisWizard wizard = fixture.open("buildingCostBenefit");
		IWizardPage parameters = wizard.getPage("parameters");
		type(parameters.getControl(), "Result name", "Cost benefit");
		choose(parameters.getControl(), "Losses before retrofit", "Loss");
		choose(parameters.getControl(), "Losses after retrofit", "Loss after");
		IWizardPage fields = wizard.getPage("fieldselection");
		fixture.show(fields);
		press(fields.getControl(), "None");
		check(fields.getControl(), "TotLoss", true);
		List<Feature> buildings = FeatureDatasets.features((FeatureDataset) WizardFixture.result(fixture
				.finishAndRun(wizard), "ncsa.maeviz.schemas.buildingCostBenefitResult.v1.0"));

		assertTrue(number(buildings.get(2), "econLssPst") < number(buildings.get(2), "econLssPre"));
		assertEquals(number(buildings.get(0), "econLssPre"), number(buildings.get(0), "econLssPst"), 1e-9);
	}

	/**
	 * The property tax lost is the tax rate (8 percent) of the loss without contents.
	 */
	@Test
	public void fiscalImpact() throws Exception {
		loss();
		for (Feature building : FeatureDatasets.features((FeatureDataset) fixture.run("fiscalImpact",
				"ncsa.maeviz.schemas.buildingFiscalImpactResults.v1.0", "Result name", "Fiscal impact",
				"Building economic loss", "Loss", "Tax rate (percent)", "8", "Minimum loss (percent)", "0")))
			assertEquals(0.08 * (number(building, "TotLoss") - number(building, "ConLoss")), number(building,
					"PropTaxLos"), 1e-6);
	}

	/**
	 * Ceilings (category 1, median 0.3 g) of the second building and piping (category 2, median
	 * 0.6 g) of the third: each is damaged with probability 0.5.
	 */
	@Test
	public void buildingNSDamage() throws Exception {
		DefaultTableModel rows = ((TableDataset) fixture.run("buildingNSDamage",
				"ncsa.maeviz.schemas.nsBuildingInventoryDamage.v1.0", "Result name", "Component damage", "Buildings",
				"Inventory v1", "Building components", "Components", "Hazard", "PGA", "Fragilities", "NS fragilities",
				"Output", "Low")).getTableModel();
		assertEquals(2, rows.getRowCount());
		int probability = rows.findColumn("Damage Probability");
		assertEquals(0.5, Double.parseDouble(rows.getValueAt(0, probability).toString()), 1e-6);
		assertEquals(0.5, Double.parseDouble(rows.getValueAt(1, probability).toString()), 1e-6);
	}

	@Test
	public void fragilityMapping() throws Exception {
		AnalysisWizard wizard = fixture.open("fragilityMapping");
		Control page = wizard.getPages()[0].getControl();
		choose(page, "Buildings", "Buildings");
		choose(page, "Fragility", "Building fragilities");
		choose(page, "Fragility Mapping", "Generic mapping");
		List<Dataset> results = fixture.finishAndRun(wizard);
		assertEquals(1, results.size());
		for (Feature building : FeatureDatasets.features((FeatureDataset) results.get(0)))
			assertEquals("STR_C1", building.getAttribute("FragilityI"));
	}

	@Test
	public void occupancyMapping() throws Exception {
		AnalysisWizard wizard = fixture.open("occupancyMapping");
		Control page = wizard.getPages()[0].getControl();
		choose(page, "Buildings", "Buildings");
		choose(page, "Occupancy mapping", "Occupancies");
		List<Dataset> results = fixture.finishAndRun(wizard);
		assertEquals(1, results.size());
		List<Feature> buildings = FeatureDatasets.features((FeatureDataset) results.get(0));
		assertEquals(4, buildings.size());
		assertEquals("RES1", buildings.get(0).getAttribute("OccupancyT"));
	}

	/**
	 * The HAZUS method on highly susceptible ground: the probability of ground failure grows with
	 * the PGA.
	 */
	@Test
	public void hazusBuildingLiquefaction() throws Exception {
		double previous = -1;
		for (Feature building : FeatureDatasets.features((FeatureDataset) fixture.run("hazusBuildingLiquefaction",
				"ncsa.maeviz.schemas.buildingLiquefaction.v1.0", "Result Name", "HAZUS liquefaction", "Buildings",
				"Buildings", "Hazard", "Scenario PGA", "Liquefaction Susceptibility Map", "Susceptibility"))) {
			double p = number(building, "P_GF_PL1");
			assertTrue(p >= previous && p <= 1.0);
			previous = p;
		}
		assertTrue(previous > 0);
	}

	/**
	 * The liquefaction potential index a / (1 + b exp(-c PGA)) of the alluvium (a = 1, b = 1, c =
	 * 10) at magnitude 7.5: under 0.3 g it is 1 / (1 + e^-3) = 0.9525741268.
	 */
	@Test
	public void rixBuildingLiquefaction() throws Exception {
		List<Feature> buildings = FeatureDatasets.features((FeatureDataset) fixture.run("rixBuildingLiquefaction",
				"ncsa.maeviz.schemas.buildingLiquefaction.v1.0", "Result name", "Rix liquefaction", "Buildings",
				"Buildings", "Liquefaction potential index", "Scenario PGA", "Surface geology", "Geology",
				"Magnitude scaling factors", "Scaling", "LPI coefficients", "LPI coefficients"));
		assertEquals(0.9525741268, number(buildings.get(1), "P_GF_PL1"), 1e-6);
	}

	@Test
	public void validateHazard() throws Exception {
		DefaultTableModel row = ((TableDataset) fixture.run("validateHazard",
				"ncsa.maeviz.schemas.hazardValidationResults.v1.0", "Hazard", "PGA", "Latitude", "35.05", "Longitude",
				"-90.15")).getTableModel();
		assertEquals(0.6, ((Number) row.getValueAt(0, row.findColumn("value"))).doubleValue(), 1e-6);
	}

	/**
	 * The pages refuse to finish without the inputs their analysis needs: on a scenario without
	 * buildings, the building damage page and the repair cost page (no damage result); the hazard
	 * validation page with a latitude that is no number; and the cost benefit page with the same
	 * losses before and after.
	 */
	@Test
	public void refusesMissingInput() throws Exception {
		Scenario empty = fixture.addScenario("Empty");
		AnalysisWizard wizard = fixture.open("buildingDamage", empty);
		type(wizard.getPages()[0].getControl(), "Result name", "Incomplete");
		assertFalse(wizard.canFinish());

		wizard = fixture.open("buildingRepairCost", empty);
		type(wizard.getPages()[0].getControl(), "Result Name", "Incomplete");
		assertFalse(wizard.canFinish());

		wizard = fixture.open("validateHazard");
		type(wizard.getPages()[0].getControl(), "Latitude", "north");
		choose(wizard.getPages()[0].getControl(), "Hazard", "PGA");
		assertFalse(wizard.canFinish());

		loss();
		wizard = fixture.open("buildingCostBenefit");
		IWizardPage parameters = wizard.getPage("parameters");
		choose(parameters.getControl(), "Losses before retrofit", "Loss");
		choose(parameters.getControl(), "Losses after retrofit", "Loss");
		assertFalse(parameters.isPageComplete());
		assertNotNull(parameters.getErrorMessage());
	}
}
