package ncsa.maeviz.decisionsupport.analyses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.jobs.AnalysisRecipeJob;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetArrayParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.StringMapParameter;
import ncsa.tools.test.PluginRegistry;

import org.geotools.data.collection.CollectionDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypeBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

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
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, new File(folder.getRoot(), "cache").getPath());
		LocalRepository cache = new LocalRepository();
		assertTrue(cache.initializeConnection(params));
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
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
		assertEquals(27000.0, number(asBuilt.get(0), "monet_loss"), 1e-6);
		assertEquals(150.0 + 20000.0, number(retrofit.get(0), "monet_loss"), 1e-6);
		assertEquals(5 * 0.019 * 1000000, number(asBuilt.get(0), "death"), 1e-6);
		assertEquals(360 * 100.0, number(asBuilt.get(0), "funct_loss"), 1e-6);
		assertTrue(total(retrofit) < total(asBuilt));
	}

	/**
	 * The utility summary has a row per alternative; the retrofit has the higher total utility.
	 */
	@Test
	public void multiAttributeUtilityRanksTheAlternatives() throws Exception {
		Map<String, Dataset> results = run(MultiAttributeUtilityTheoryAnalysis.ID,
				attribute("riskattitude", "Risk Averse"), dataset("buildingutilityfunctions", utilityFunctions()));
		DefaultTableModel summary = ((TableDataset) results.get("UtilitySummary")).getTableModel();
		assertEquals(2, summary.getRowCount());
		int total = summary.findColumn("Total Utility");
		double asBuilt = Double.parseDouble(summary.getValueAt(0, total).toString());
		double retrofit = Double.parseDouble(summary.getValueAt(1, total).toString());
		assertEquals("Alternatives0", summary.getValueAt(0, 0));
		assertTrue(retrofit + " > " + asBuilt, retrofit > asBuilt);
		assertNotNull(results.get("BuildingDamage1"));
	}

	private static Map<String, Dataset> run(String analysisId, AnalysisParameter... extra) throws Exception {
		List<AnalysisParameter> parameters = new LinkedList<AnalysisParameter>();
		DatasetArrayParameter damage = new DatasetArrayParameter(new Dataset[] { damage("Pre-Code", 0),
				damage("Moderate-Code", 1) }, new DatasetId[] { new DatasetId(), new DatasetId() },
				"ncsa.maeviz.schemas.buildingDamageVer4.v1.0");
		damage.setName("buildingDamage");
		parameters.add(damage);
		parameters.add(dataset("buildingNSdamage", nonStructuralDamage()));
		parameters.add(dataset("buildingcostestimate", costEstimate()));
		parameters.add(attribute("timehorizon", "50"));
		parameters.add(attribute("discountrate", "0"));
		parameters.add(attribute("timemultiplier", "1"));
		parameters.add(attribute("regionmultiplier", "1"));
		AttributeParameter simulations = attribute("numsimulations", "20");
		parameters.add(simulations);
		parameters.add(attribute("timeofevent", "Day"));
		parameters.add(attribute("outputallsimulations", "No"));
		parameters.add(attribute("resultName", "Alternatives"));
		Map<String, String> selected = new HashMap<String, String>();
		selected.put("Structural repair cost", "ncsa.maeviz.decisionsupport.types.StructuralRepairCost");
		selected.put("Initial structural cost", "ncsa.maeviz.decisionsupport.types.InitialStructuralCost");
		selected.put("Indoor deaths", "ncsa.maeviz.decisionsupport.types.IndoorDeaths");
		selected.put("Loss of function", "ncsa.maeviz.decisionsupport.types.FunctionLoss");
		StringMapParameter attributes = new StringMapParameter(selected);
		attributes.setName("selectedattributes");
		parameters.add(attributes);
		parameters.add(attribute("deaths", 1000000.0));
		parameters.add(attribute("functionloss", 100.0));
		parameters.add(dataset("buildingoccupancydamagemultipliers", table(
				"ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0", new String[] { "Occupancy", "Structural",
						"AccelerationSensitive", "DriftSensitive", "Content" }, new String[][] { { "RES1", "30", "20",
						"40", "50" } })));
		parameters.add(dataset("initialstructuralcostfile", table(
				"ncsa.maeviz.decisionsupport.schemas.buildingInitialStructureCost.v1.0", new String[] { "Occupancy",
						"Code", "Cost_SqFt" }, new String[][] { { "RES1", "Pre-Code", "100" } })));
		parameters.add(dataset("buildingcollapserate", table("ncsa.maeviz.decisionsupport.schemas.buildingCollapseRate.v1.0",
				new String[] { "Struct_Typ", "Collapse_Rate" }, new String[][] { { "C1", "10" } })));
		parameters.add(dataset("buildingindoorcasualtyfraction", table(
				"ncsa.maeviz.decisionsupport.schemas.buildingIndoorCasualtyFraction.v1.0", new String[] { "Struct_Typ",
						"Severity", "Insignificant", "Moderate", "Heavy", "Complete", "Collapse" }, new String[][] {
						{ "C1", "Injury", "0.05", "0.2", "1", "10", "40" }, { "C1", "Death", "0", "0", "0.001", "1", "10" } })));
		String[] states = { "Occupancy", "Insignificant", "Moderate", "Heavy", "Complete" };
		parameters.add(dataset("buildingrecoverytime", table("ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTime.v1.0",
				states, new String[][] { { "RES1", "0", "30", "120", "360" } })));
		parameters.add(dataset("buildingrecoverytimemultiplier", table(
				"ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTimeMultiplier.v1.0", states, new String[][] { {
						"RES1", "0", "0.5", "1", "1" } })));
		for (AnalysisParameter p : extra)
			parameters.add(p);

		Recipe recipe = new Recipe();
		recipe.setAnalysisId(analysisId);
		recipe.setParameters(parameters);
		AnalysisRecipeJob job = AnalysisManager.getInstance().executeAnalysisAndWait(null, recipe);
		assertTrue(job.getResult().getMessage(), job.getResult().isOK());
		Map<String, Dataset> results = new HashMap<String, Dataset>();
		for (String name : new String[] { "BuildingDamage0", "BuildingDamage1", "UtilitySummary" })
			if (job.getResultByName(name) != null)
				results.put(name, job.getResultByName(name));
		assertNotNull(results.get("BuildingDamage0"));
		return results;
	}

	/**
	 * Utility curves of the four categories: linear from 1 at none down to 0.
	 */
	private static TableDataset utilityFunctions() {
		String[] columns = { "Curve", "Attribute", "Risk_Attitude", "Min", "Max", "Scaling_Factor", "Units", "Shape",
				"Expression" };
		return table("ncsa.maeviz.decisionsupport.schemas.utilityFunctions.v1.0", columns, new String[][] {
				{ "money", "totalmonetarycost", "Risk Averse", "0", "100000", "100000", "$", "linear", "1 - 0.00001 * x" },
				{ "deaths", "deaths", "Risk Averse", "0", "1", "1", "people", "linear", "1 - 1 * x" },
				{ "downtime", "functionloss", "Risk Averse", "0", "1000", "1000", "days", "linear", "1 - 0.001 * x" } });
	}

	/**
	 * The damage of the two buildings in one alternative: alternative 0 is completely damaged,
	 * alternative 1 insignificantly.
	 */
	private static FeatureDataset damage(String code, int alternative) throws Exception {
		String[] names = { "the_geom", "FeatureId", "guid", "struct_typ", "occ_type", "sq_foot", "appr_bldg",
				"insignific", "moderate", "heavy", "complete", "meandamage", "newcode" };
		Class<?>[] classes = { Geometry.class, String.class, String.class, String.class, String.class, Double.class,
				Double.class, Double.class, Double.class, Double.class, Double.class, Double.class, String.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < 2; i++) {
			rows.add(new Object[] { point(i), "b" + i, "b" + i, "C1", "RES1", 1000.0, 100000.0,
					alternative == 0 ? 0.0 : 1.0, 0.0, 0.0, alternative == 0 ? 1.0 : 0.0,
					alternative == 0 ? 0.9 : 0.005, code });
		}
		return features("damage" + alternative, names, classes, rows, "ncsa.maeviz.schemas.buildingDamageVer4.v1.0");
	}

	private static FeatureDataset nonStructuralDamage() throws Exception {
		String[] names = { "the_geom", "FeatureId", "appr_bldg", "meandmg_as", "meandmg_ds", "meandmg_c", "occ_type" };
		Class<?>[] classes = { Geometry.class, String.class, Double.class, Double.class, Double.class, Double.class,
				String.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < 2; i++)
			rows.add(new Object[] { point(i), "b" + i, 100000.0, 0.1, 0.1, 0.1, "RES1" });
		return features("nsdamage", names, classes, rows, "ncsa.maeviz.schemas.buildingNSContentDamageV4.v1.0");
	}

	private static FeatureDataset costEstimate() throws Exception {
		String[] names = { "the_geom", "FeatureId", "currentcod", "tolow", "tomoderate", "tohigh" };
		Class<?>[] classes = { Geometry.class, String.class, String.class, Double.class, Double.class, Double.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < 2; i++)
			rows.add(new Object[] { point(i), "b" + i, "Pre-Code", 10000.0, 20000.0, 40000.0 });
		return features("costs", names, classes, rows, "ncsa.maeviz.schemas.buildingRetrofitCostEstimationResult.v1.0");
	}

	private static Geometry point(int i) {
		return new GeometryFactory().createPoint(new Coordinate(-90 + 0.1 * i, 35));
	}

	private static FeatureDataset features(String typeName, String[] names, Class<?>[] classes, List<Object[]> rows,
			String typeId) throws Exception {
		AttributeType[] types = new AttributeType[names.length];
		for (int i = 0; i < names.length; i++)
			types[i] = AttributeTypeFactory.newAttributeType(names[i], classes[i]);
		FeatureType type = FeatureTypeBuilder.newFeatureType(types, typeName);
		FeatureCollection features = FeatureCollections.newCollection();
		for (Object[] row : rows)
			features.add(type.create(row));
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(new CollectionDataStore(features).getFeatureSource(typeName));
		dataset.setTypeId(typeId);
		dataset.setFeatureGeometryType("Point");
		dataset.setFriendlyName(typeName);
		return dataset;
	}

	private static TableDataset table(String typeId, String[] columns, String[][] rows) {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(rows, columns));
		table.setTypeId(typeId);
		return table;
	}

	private static DatasetParameter dataset(String name, Dataset dataset) {
		DatasetParameter parameter = new DatasetParameter(dataset, new DatasetId(), dataset.getTypeId());
		parameter.setName(name);
		return parameter;
	}

	private static AttributeParameter attribute(String name, String value) {
		AttributeParameter parameter = new AttributeParameter(value);
		parameter.setName(name);
		return parameter;
	}

	private static AttributeParameter attribute(String name, double value) {
		AttributeParameter parameter = new AttributeParameter(value);
		parameter.setName(name);
		return parameter;
	}

	private static List<Feature> features(Dataset dataset) throws Exception {
		List<Feature> features = new LinkedList<Feature>();
		for (Object o : ((FeatureDataset) dataset).getFeatures())
			features.add((Feature) o);
		return features;
	}

	private static double number(Feature feature, String attribute) {
		return ((Number) feature.getAttribute(attribute)).doubleValue();
	}

	/**
	 * @return the equivalent cost of an alternative: all categories of all its buildings
	 */
	private static double total(List<Feature> buildings) {
		double total = 0;
		for (Feature building : buildings)
			total += number(building, "monet_loss") + number(building, "death") + number(building, "funct_loss");
		return total;
	}
}
