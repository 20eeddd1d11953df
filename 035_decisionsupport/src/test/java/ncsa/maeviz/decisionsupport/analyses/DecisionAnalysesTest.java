/*
 * Runs both decision analyses from a recipe on one fixed parameter set and checks results traced
 * from the tables that run() supplies. Each test adds its own parameters, which run() appends
 * after the defaults. It then reads back the per-alternative damage results and, where present,
 * the utility summary. The class setup installs the plugin registry and caches repositories in a
 * temporary folder before any test runs.
 */
package ncsa.maeviz.decisionsupport.analyses;

import static ncsa.gis.test.FeatureDatasets.features;
import static ncsa.gis.test.FeatureDatasets.number;
import static ncsa.gis.test.Recipes.attribute;
import static ncsa.gis.test.Recipes.dataset;
import static ncsa.gis.test.Recipes.datasets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.jobs.AnalysisRecipeJob;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.test.Recipes;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.StringMapParameter;
import ncsa.tools.test.PluginRegistry;

import org.geotools.feature.Feature;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The two decision analyses as their wizards run them, from a recipe, on two alternatives for two
 * RES1 C1 buildings appraised at 100000: as built (Pre-Code), completely damaged and collapsed,
 * and retrofitted to Moderate-Code at 20000 each, insignificantly damaged. Every damage state is
 * certain, so the Monte Carlo draws are too.
 */
public class DecisionAnalysesTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void platform() throws Exception {
		PluginRegistry.install();
		LocalRepositories.cache(new File(folder.getRoot(), "cache"));
	}

	/**
	 * Equivalent cost, by category: structural repair (0.9 mean damage * 100000 * 30%) plus the
	 * retrofit cost; deaths (5 daytime occupants * (0.9 * 1% + 0.1 * 10%) per collapse); 360 days
	 * of downtime. The retrofit costs less.
	 */
	@Test
	public void equivalentCostRanksTheAlternatives() throws Exception {
		Map<String, Dataset> results = run(EquivalentCostAnalysis.ID);
		List<Feature> asBuilt = features(results.get("BuildingDamage0"));
		List<Feature> retrofit = features(results.get("BuildingDamage1"));
		assertEquals(2, asBuilt.size());
		// The as-built Cost column is 0, so only the repair share remains: 0.9 * 100000 * 30 / 100
		// = 27000.
		assertEquals(27000.0, number(asBuilt.get(0), "monet_loss"), 1e-6);
		// Retrofit repair: 0.005 * 100000 * 30 / 100 = 150, plus the 20000 Cost written for
		// alternative 1.
		assertEquals(150.0 + 20000.0, number(retrofit.get(0), "monet_loss"), 1e-6);
		// With the complete state certain and a collapse rate of 0.1, the Death row gives (1 -
		// 0.1) * 1 + 0.1 * 10 = 1.9 percent. Then 5 * 0.019 = 0.095 deaths, times the conversion
		// value of 1000000, gives 95000.
		assertEquals(5 * 0.019 * 1000000, number(asBuilt.get(0), "death"), 1e-6);
		// Complete probability 1 gives 360 recovery days * multiplier 1 = 360 days, times 100 per
		// day.
		assertEquals(360 * 100.0, number(asBuilt.get(0), "funct_loss"), 1e-6);
		assertTrue(total(retrofit) < total(asBuilt));
	}

	/**
	 * The wizard gives no cost tables, so the attributes that look their costs up in one add nothing.
	 */
	@Test
	public void equivalentCostWithoutCostTables() throws Exception {
		Map<String, Dataset> results = run(EquivalentCostAnalysis.ID, selectedAttributes("Initial project cost",
				"InitialProjectCost", "Initial structural cost", "InitialStructuralCost", "Rental cost", "RentalCost",
				"Disruption cost", "DisruptionCost"));
		// Structural repair cost is not among the four names, so the 27000 repair loss seen in the
		// first test does not appear here.
		assertEquals(0.0, number(features(results.get("BuildingDamage0")).get(0), "monet_loss"), 1e-6);
	}

	/**
	 * The utility summary has a row per alternative; the retrofit has the higher total utility.
	 */
	@Test
	public void multiAttributeUtilityRanksTheAlternatives() throws Exception {
		// The attitude must match the Risk_Attitude column of the utility curves below, which all
		// read Risk Averse.
		Map<String, Dataset> results = run(MultiAttributeUtilityTheoryAnalysis.ID,
				attribute("riskattitude", "Risk Averse"), dataset("buildingutilityfunctions", utilityFunctions()));
		DefaultTableModel summary = ((TableDataset) results.get("UtilitySummary")).getTableModel();
		assertEquals(2, summary.getRowCount());
		int total = summary.findColumn("Total Utility");
		double asBuilt = Double.parseDouble(summary.getValueAt(0, total).toString());
		double retrofit = Double.parseDouble(summary.getValueAt(1, total).toString());
		// Row names are the resultName parameter followed by the alternative's index.
		assertEquals("Alternatives0", summary.getValueAt(0, 0));
		assertTrue(retrofit + " > " + asBuilt, retrofit > asBuilt);
		assertNotNull(results.get("BuildingDamage1"));
	}

	/**
	 * Where the default locale writes a decimal comma, the as-built deaths, 2 * 5 * 0.019 = 0.19,
	 * still go whole into their curve: utility 1 - 0.19.
	 */
	@Test
	public void multiAttributeUtilityUnderADecimalCommaLocale() throws Exception {
		// The default locale is saved and restored in finally, so later tests do not run under the
		// German locale.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Map<String, Dataset> results = run(MultiAttributeUtilityTheoryAnalysis.ID, attribute("riskattitude",
					"Risk Averse"), dataset("buildingutilityfunctions", utilityFunctions()));
			DefaultTableModel summary = ((TableDataset) results.get("UtilitySummary")).getTableModel();
			// Double.parseDouble accepts only a decimal point, so this parse also checks that the
			// summary cell was not written with a comma.
			assertEquals(0.81, Double.parseDouble(summary.getValueAt(0, summary.findColumn("death")).toString()), 1e-9);
		} finally {
			Locale.setDefault(locale);
		}
	}

	/**
	 * The selected attributes parameter, from pairs of an attribute's name and its class in
	 * ncsa.maeviz.decisionsupport.types.
	 */
	private static StringMapParameter selectedAttributes(String... namesAndClasses) {
		// The arguments alternate name and class name. An odd count throws
		// ArrayIndexOutOfBoundsException when reading i + 1.
		Map<String, String> selected = new HashMap<String, String>();
		for (int i = 0; i < namesAndClasses.length; i += 2)
			selected.put(namesAndClasses[i], "ncsa.maeviz.decisionsupport.types." + namesAndClasses[i + 1]);
		StringMapParameter attributes = new StringMapParameter(selected);
		attributes.setName("selectedattributes");
		return attributes;
	}

		/**
		 * Both alternatives go in one buildingDamage parameter, as-built first, which yields the
		 * BuildingDamage0 and BuildingDamage1 results.
		 */
		private static Map<String, Dataset> run(String analysisId, AnalysisParameter... extra) throws Exception {
		List<AnalysisParameter> parameters = new LinkedList<AnalysisParameter>();
		parameters.add(datasets("buildingDamage", Alternatives.damage("Pre-Code", 0), Alternatives.damage("Moderate-Code",
				1)));
		parameters.add(dataset("buildingNSdamage", Alternatives.nonStructuralDamage()));
		parameters.add(dataset("buildingcostestimate", Alternatives.costEstimate()));
		parameters.add(attribute("timehorizon", "50"));
		parameters.add(attribute("discountrate", "0"));
		parameters.add(attribute("timemultiplier", "1"));
		parameters.add(attribute("regionmultiplier", "1"));
		parameters.add(attribute("numsimulations", "20"));
		parameters.add(attribute("timeofevent", "Day"));
		parameters.add(attribute("outputallsimulations", "No"));
		parameters.add(attribute("resultName", "Alternatives"));
		parameters.add(selectedAttributes("Structural repair cost", "StructuralRepairCost", "Initial structural cost",
				"InitialStructuralCost", "Indoor deaths", "IndoorDeaths", "Loss of function", "FunctionLoss"));
		// Conversion values: 1000000 per death and 100 per day of downtime. Both analyses multiply
		// the attribute value by these.
		parameters.add(attribute("deaths", 1000000.0));
		parameters.add(attribute("functionloss", 100.0));
		// The Structural multiplier of 30 is the percent applied to mean damage times appraised
		// value in the repair cost.
		parameters.add(dataset("buildingoccupancydamagemultipliers", table(
				"ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0", new String[] { "Occupancy", "Structural",
						"AccelerationSensitive", "DriftSensitive", "Content" }, new String[][] { { "RES1", "30", "20",
						"40", "50" } })));
		parameters.add(dataset("initialstructuralcostfile", table(
				"ncsa.maeviz.decisionsupport.schemas.buildingInitialStructureCost.v1.0", new String[] { "Occupancy",
						"Code", "Cost_SqFt" }, new String[][] { { "RES1", "Pre-Code", "100" } })));
		// Ten percent of completely damaged C1 buildings collapse, read back as the fraction 0.1.
		parameters.add(dataset("buildingcollapserate", table("ncsa.maeviz.decisionsupport.schemas.buildingCollapseRate.v1.0",
				new String[] { "Struct_Typ", "Collapse_Rate" }, new String[][] { { "C1", "10" } })));
		// Both rows are C1 and differ only in Severity. IndoorDeaths reads the Death row and
		// IndoorInjuries the Injury row.
		parameters.add(dataset("buildingindoorcasualtyfraction", table(
				"ncsa.maeviz.decisionsupport.schemas.buildingIndoorCasualtyFraction.v1.0", new String[] { "Struct_Typ",
						"Severity", "Insignificant", "Moderate", "Heavy", "Complete", "Collapse" }, new String[][] {
						{ "C1", "Injury", "0.05", "0.2", "1", "10", "40" }, { "C1", "Death", "0", "0", "0.001", "1", "10" } })));
		// Column 0 is the occupancy and columns 1 to 4 are the states, so damage state s is read
		// from column s + 1.
		String[] states = { "Occupancy", "Insignificant", "Moderate", "Heavy", "Complete" };
		parameters.add(dataset("buildingrecoverytime", table("ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTime.v1.0",
				states, new String[][] { { "RES1", "0", "30", "120", "360" } })));
		parameters.add(dataset("buildingrecoverytimemultiplier", table(
				"ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTimeMultiplier.v1.0", states, new String[][] { {
						"RES1", "0", "0.5", "1", "1" } })));
		for (AnalysisParameter p : extra)
			parameters.add(p);

		// UtilitySummary exists only for the multi-attribute analysis, so results are kept only
		// when the job returns them by that name.
		AnalysisRecipeJob job = Recipes.run(analysisId, parameters.toArray(new AnalysisParameter[parameters.size()]));
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		for (String name : new String[] { "BuildingDamage0", "BuildingDamage1", "UtilitySummary" })
			if (job.getResultByName(name) != null)
				results.put(name, job.getResultByName(name));
		// Every analysis run here must produce the as-built damage result.
		assertNotNull(results.get("BuildingDamage0"));
		return results;
	}

	/**
	 * Utility curves of the four categories: linear from 1 at none down to 0.
	 */
	private static TableDataset utilityFunctions() {
		String[] columns = { "Curve", "Attribute", "Risk_Attitude", "Min", "Max", "Scaling_Factor", "Units", "Shape",
				"Expression" };
		// The deaths curve is 1 - x on 0 to 1, so 0.19 deaths gives a utility of 0.81.
		return table("ncsa.maeviz.decisionsupport.schemas.utilityFunctions.v1.0", columns, new String[][] {
				{ "money", "totalmonetarycost", "Risk Averse", "0", "100000", "100000", "$", "linear", "1 - 0.00001 * x" },
				{ "deaths", "deaths", "Risk Averse", "0", "1", "1", "people", "linear", "1 - 1 * x" },
				{ "downtime", "functionloss", "Risk Averse", "0", "1000", "1000", "days", "linear", "1 - 0.001 * x" } });
	}

	private static TableDataset table(String typeId, String[] columns, String[][] rows) {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(rows, columns));
		// The type id names the schema the analysis looks for when it takes this table as a
		// parameter.
		table.setTypeId(typeId);
		return table;
	}

	/**
	 * @return the equivalent cost of an alternative: all categories of all its buildings
	 */
	private static double total(List<Feature> buildings) {
		double total = 0;
		// Adds the three categories per building with no weighting, which works because every
		// category is already in money.
		for (Feature building : buildings)
			total += number(building, "monet_loss") + number(building, "death") + number(building, "funct_loss");
		return total;
	}
}
