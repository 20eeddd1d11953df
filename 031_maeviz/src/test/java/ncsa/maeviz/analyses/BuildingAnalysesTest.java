package ncsa.maeviz.analyses;

import static ncsa.gis.test.FeatureDatasets.*;
import static ncsa.gis.test.Recipes.*;
import static ncsa.maeviz.analyses.MaevizFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.jobs.AnalysisRecipeJob;
import ncsa.gis.map.PropertyMatch;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.legacy.tasks.BuildingCostBenefitRatioTask;
import ncsa.maeviz.legacy.tasks.BuildingRetrofitCostEstimationTask;
import ncsa.maeviz.legacy.tasks.BuildingTypeRetrofitTask;
import ncsa.maeviz.legacy.tasks.ComputeBuildingDamage;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.types.filters.MatchStatement;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.geotools.data.FeatureSource;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.Feature;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The building analyses of the wizards, on four concrete moment frames under PGA 0.1, 0.3, 0.6 and
 * 1.0 g. Their as-built curves are standard normal with medians 0.3, 0.6 and 1.0 g and beta 0.6,
 * so the building under 0.3 g has ImmOcc 0.5 and the one under 0.6 g LifeSfty 0.5.
 */
public class BuildingAnalysesTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String[] DAMAGE_STATES = { "Insignific", "Moderate", "Heavy", "Complete" };

	/** the inventory every analysis reads, so that results of different runs share feature ids */
	private static FeatureDataset inventory;

	@BeforeClass
	public static void scenario() throws Exception {
		install(folder.getRoot());
		inventory = buildings();
	}

	private static FragilityDataset fragilities() throws Exception {
		return MaevizFixture.fragilities("buildingFragilities.xml", "ncsa.maeviz.schemas.buildingFragilities.v1.0");
	}

	private static MappingDataset mapping() throws Exception {
		return MaevizFixture.mapping("buildingFragilityMapping.xml");
	}

	private static FeatureDataset damage() throws Exception {
		return (FeatureDataset) result(BuildingDamage.ID, "buildingDamagev4", dataset("buildings", inventory),
				datasets("hazard", hazard()), dataset("fragilities", fragilities()),
				dataset("damageratio", table("buildingDamageRatios.csv", "ncsa.maeviz.schemas.buildingDamageRatio.v1.0")),
				dataset("fragility-mapping", mapping()), attribute("resultName", "Damage"),
				attribute("fragilitykey", "Non-Retrofit Fragility ID Code"));
	}

	@Test
	public void buildingDamage() throws Exception {
		FeatureDataset damage = damage();
		assertEquals("ncsa.maeviz.schemas.buildingDamageVer4.v1.0", damage.getTypeId());
		List<Feature> buildings = features(damage);
		assertEquals(4, buildings.size());
		double meanDamage = -1;
		for (Feature building : buildings) {
			double sum = 0;
			for (String state : DAMAGE_STATES) {
				sum += number(building, state);
			}
			assertEquals(1.0, sum, 1e-9);
			assertTrue(number(building, "MeanDamage") > meanDamage);
			meanDamage = number(building, "MeanDamage");
		}
		assertEquals(0.5, number(buildings.get(1), "ImmOcc"), 1e-9);
		assertEquals(0.5, number(buildings.get(2), "LifeSfty"), 1e-9);
	}

	/** the building damage task run on the buildings with the given hazard and mapping */
	private static ComputeBuildingDamage buildingDamage(RasterDataset pga, MappingDataset mapping) throws Exception {
		ComputeBuildingDamage task = new ComputeBuildingDamage();
		task.setBuildings(inventory);
		task.setHazard(new Dataset[] { pga });
		task.setFragilities(fragilities());
		task.setDamageRatios(table("buildingDamageRatios.csv", "ncsa.maeviz.schemas.buildingDamageRatio.v1.0"));
		task.setMapping(mapping);
		task.setFragilityKey("Non-Retrofit Fragility ID Code");
		task.execute(new NullProgressMonitor());
		return task;
	}

	/**
	 * A hazard raster without a period fails the damage instead of showing the buildings undamaged.
	 */
	@Test
	public void buildingDamageWithoutPeriodFails() throws Exception {
		RasterDataset pga = hazard();
		pga.getAttributes().remove("period");
		assertNull(buildingDamage(pga, mapping()).getResults().get(ComputeBuildingDamage.RESULT));
	}

	/**
	 * A mapping rule that can't compare the buildings' values fails the damage instead of giving the
	 * buildings mapped before it as the whole result.
	 */
	@Test
	public void buildingDamageWithUncomparableMappingFails() throws Exception {
		assertNull(buildingDamage(hazard(), MaevizFixture.mapping("uncomparableBuildingMapping.xml")).getResults().get(
				ComputeBuildingDamage.RESULT));
	}

	private static FeatureDataset nsContentDamage() throws Exception {
		return (FeatureDataset) result(BuildingNSContentDamage.ID, "buildingNSContentDamageV4",
				dataset("buildings", inventory), datasets("hazard", hazard()), dataset("fragilities", fragilities()),
				dataset("asdamageratio", table("buildingASDamageRatios.csv", "ncsa.maeviz.schemas.buildingASDamageRatio.v1.0")),
				dataset("dsdamageratio", table("buildingDSDamageRatios.csv", "ncsa.maeviz.schemas.buildingDSDamageRatio.v1.0")),
				dataset("contentdamageratio", table("buildingContentDamageRatios.csv", "ncsa.maeviz.schemas.buildingContentDamageRatio.v1.0")),
				dataset("fragility-mapping", mapping()), attribute("resultName", "NS damage"));
	}

	/**
	 * Structural, acceleration, drift and content loss multipliers (percent) of RES1.
	 */
	private static FeatureDataset economicLoss() throws Exception {
		return (FeatureDataset) result(BuildingEconomicLoss.ID, "BuildingEconomicLoss", dataset("buildingdamage",
				damage()), dataset("buildingnsdamage", nsContentDamage()), dataset("buildingoccmulti", table("buildingOccupancyDamageMultipliers.csv", "ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0")), attribute("resultName", "Loss"));
	}

	@Test
	public void buildingNSContentDamage() throws Exception {
		List<Feature> buildings = features(nsContentDamage());
		double[] previous = { -1, -1, -1 };
		for (Feature building : buildings) {
			for (String component : new String[] { "as", "ds" }) {
				assertEquals(1.0, number(building, "Insig_" + component) + number(building, "Mod_" + component)
						+ number(building, "Heavy_" + component) + number(building, "Comp_" + component), 1e-9);
			}
			String[] means = { "MeanDmg_as", "MeanDmg_ds", "MeanDmg_c" };
			for (int i = 0; i < means.length; i++) {
				assertTrue(means[i], number(building, means[i]) > previous[i]);
				previous[i] = number(building, means[i]);
			}
		}
		// the acceleration-sensitive collapse median is 1.0 g
		// (the cached result is a shapefile, whose field names have at most 10 letters)
		assertEquals(0.5, number(buildings.get(3), "CollPrev_a"), 1e-9);
	}

	/**
	 * Each loss is its multiplier times the mean damage times the appraised value (100000), and the
	 * total their sum, so losses grow with damage.
	 */
	@Test
	public void buildingEconomicLoss() throws Exception {
		double total = -1;
		for (Feature building : features(economicLoss())) {
			assertEquals(0.5 * number(building, "MeanDamage") * 100000, number(building, "StrLoss"), 1e-6);
			assertEquals(number(building, "StrLoss") + number(building, "AccLoss") + number(building, "DriLoss")
					+ number(building, "ConLoss"), number(building, "TotLoss"), 1e-6);
			assertTrue(number(building, "TotLoss") > total);
			total = number(building, "TotLoss");
		}
	}

	/**
	 * The repair cost is the floor area (1000) times the cost per square foot of the structure
	 * type (100) times the mean damage.
	 */
	@Test
	public void buildingRepairCost() throws Exception {
		FeatureDataset repair = (FeatureDataset) result(BuildingRepairCostAnalysis.ID, "BuildingRepairCostResult",
				dataset("buildingdamage", damage()), dataset("buildingcostdata", table("buildingRepairCostData.csv", "ncsa.maeviz.schemas.buildingRepairCostData.v1.0")), attribute("resultName",
						"Repair"));
		double cost = -1;
		for (Feature building : features(repair)) {
			assertEquals(1000 * 100 * number(building, "MeanDamage"), number(building, "RepairCost"), 1e-6);
			assertTrue(number(building, "RepairCost") > cost);
			cost = number(building, "RepairCost");
		}
	}

	/**
	 * The property tax lost is the tax rate (8 percent) of the loss without contents.
	 */
	@Test
	public void fiscalImpact() throws Exception {
		FeatureDataset impact = (FeatureDataset) result(FiscalImpactAnalysis.ID, "buildingFiscalImpactResults",
				dataset("directeconomicdamage", economicLoss()), attribute("mindedpercent", "0"), attribute("taxrate",
						"8"), attribute("resultName", "Fiscal impact"));
		for (Feature building : features(impact)) {
			assertEquals(0.08 * (number(building, "TotLoss") - number(building, "ConLoss")), number(building,
					"PropTaxLos"), 1e-6);
		}
	}

	/**
	 * Retrofit cost per square foot of C1 to low, moderate and high code: 10, 20 and 30.
	 */
	private static FeatureDataset costEstimate() throws Exception {
		return (FeatureDataset) result(BuildingRetrofitCostEstimationAnalysis.ID,
				"buildingRetrofitCostEstimationResult", dataset("buildingv4", inventory), dataset(
						"buildingRetrofitCostData", table("buildingRetrofitCostData.csv", "ncsa.maeviz.schemas.buildingRetrofitCostData.v1.0")), dataset(
						"fragilities", fragilities()), dataset("fragility-mapping", mapping()), attribute(
						"resultName", "Retrofit cost"));
	}

	/**
	 * Runs the building retrofit analysis with the fragility key of each building given by feature id.
	 */
	private static AnalysisRecipeJob retrofit(String analysisId, Map<String, String> keys) throws Exception {
		return run(analysisId, dataset("buildings", inventory), datasets("hazard", hazard()), dataset(
				"fragilities", fragilities()), dataset("damageratio",
				table("buildingDamageRatios.csv", "ncsa.maeviz.schemas.buildingDamageRatio.v1.0")), dataset("fragility-mapping",
				mapping()), map("buildingfragilitykeymap", keys), dataset("buildingcostestimate", costEstimate()),
				attribute("damagemethod", "Default"), attribute("resultName", "Retrofit"));
	}

	/**
	 * The feature ids of the buildings, in their order.
	 */
	private static List<String> ids() throws Exception {
		List<String> ids = new LinkedList<String>();
		for (Feature building : features(inventory)) {
			ids.add(building.getID());
		}
		return ids;
	}

	@Test
	public void buildingRetrofitCostEstimation() throws Exception {
		Feature building = features(costEstimate()).get(0);
		assertEquals("Pre-Code", building.getAttribute("currentCod"));
		assertEquals(1000 * 10.0, number(building, "toLow"), 1e-9);
		assertEquals(1000 * 20.0, number(building, "toModerate"), 1e-9);
		assertEquals(1000 * 30.0, number(building, "toHigh"), 1e-9);
	}

	/**
	 * The third building retrofitted to high code: its damage falls below the as-built damage and
	 * its retrofit costs the estimate to high code; the others stay as built at no cost. The retrofit
	 * by field analysis runs the same task from its own wizard.
	 */
	@Test
	public void buildingRetrofit() throws Exception {
		Map<String, String> keys = new HashMap<String, String>();
		keys.put(ids().get(2), "High-Retrofit Fragility ID Code");
		List<Feature> asBuilt = features(damage());
		for (String analysisId : new String[] { BuildingRetrofitAnalysis.ID, BuildingRetrofitByFieldAnalysis.ID }) {
			AnalysisRecipeJob job = retrofit(analysisId, keys);
			List<Feature> retrofitted = features((FeatureDataset) job.getResultByName("buildingDamagev4"));
			for (int i = 0; i < retrofitted.size(); i++) {
				Feature building = retrofitted.get(i);
				double sum = 0;
				for (String state : DAMAGE_STATES) {
					sum += number(building, state);
				}
				assertEquals(1.0, sum, 1e-9);
				if (i == 2) {
					assertTrue(number(building, "MeanDamage") < number(asBuilt.get(i), "MeanDamage"));
				} else {
					assertEquals(number(asBuilt.get(i), "MeanDamage"), number(building, "MeanDamage"), 1e-9);
				}
			}
			DefaultTableModel costs = ((TableDataset) job.getResultByName("BuildingRetrofitCost")).getTableModel();
			assertEquals("High-Code", costs.getValueAt(2, 3));
			assertEquals(30000.0, Double.parseDouble((String) costs.getValueAt(2, 4)), 1e-9);
			assertEquals(0.0, Double.parseDouble((String) costs.getValueAt(0, 4)), 1e-9);
		}
	}

	/**
	 * The retrofit wizards also take the first building inventory schema: every building gets its
	 * damage, here as built.
	 */
	@Test
	public void buildingRetrofitOfFirstInventory() throws Exception {
		FeatureDataset buildings = buildings();
		buildings.setTypeId("ncsa.maeviz.schemas.MAEBuildingInventory.v1.0");
		FeatureDataset retrofitted = (FeatureDataset) result(BuildingRetrofitAnalysis.ID, "buildingDamagev4",
				dataset("buildings", buildings), datasets("hazard", hazard()), dataset("fragilities", fragilities()),
				dataset("damageratio", table("buildingDamageRatios.csv", "ncsa.maeviz.schemas.buildingDamageRatio.v1.0")),
				dataset("fragility-mapping", mapping()), map("buildingfragilitykeymap", new HashMap<String, String>()),
				attribute("damagemethod", "Default"), attribute("resultName", "Retrofit"));
		List<Feature> asBuilt = features(damage());
		List<Feature> damaged = features(retrofitted);
		assertEquals(4, damaged.size());
		for (int i = 0; i < damaged.size(); i++) {
			assertEquals(number(asBuilt.get(i), "MeanDamage"), number(damaged.get(i), "MeanDamage"), 1e-9);
		}
	}

	/**
	 * Retrofit by type: every C1 building to moderate code, so all of them are damaged less.
	 */
	@Test
	public void buildingTypeRetrofit() throws Exception {
		Map<String, String> keys = new HashMap<String, String>();
		keys.put("C1", "Mod-Retrofit Fragility ID Code");
		FeatureDataset retrofitted = (FeatureDataset) result(BuildingTypeRetrofitAnalysis.ID, "buildingDamagev4",
				dataset("buildings", inventory), datasets("hazard", hazard()), dataset("fragilities",
						fragilities()), dataset("damageratio",
						table("buildingDamageRatios.csv", "ncsa.maeviz.schemas.buildingDamageRatio.v1.0")), dataset("fragility-mapping",
						mapping()), map("buildingfragilitykeymap", keys), dataset("liquefaction", raster(
						new double[] { 0, 0, 0, 0 }, "LPI", "")), attribute("fieldname", "Struct_Typ"), attribute(
						"resultName", "Retrofit by type"));
		List<Feature> asBuilt = features(damage());
		List<Feature> buildings = features(retrofitted);
		for (int i = 1; i < buildings.size(); i++) {
			assertTrue(number(buildings.get(i), "MeanDamage") < number(asBuilt.get(i), "MeanDamage"));
		}
	}

	/**
	 * Buildings whose features cannot be read fail the retrofit by type.
	 */
	@Test(expected = TaskException.class)
	public void buildingTypeRetrofitFails() throws Exception {
		FeatureDataset unreadable = new FeatureDataset();
		unreadable.setFeatureSource((FeatureSource) Proxy.newProxyInstance(FeatureSource.class.getClassLoader(),
				new Class[] { FeatureSource.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						throw new IOException("unreadable");
					}
				}));
		BuildingTypeRetrofitTask task = new BuildingTypeRetrofitTask();
		task.setBuildingDataset(unreadable);
		task.execute(new NullProgressMonitor());
	}

	/**
	 * A hazard raster without a period fails the retrofit by type instead of leaving the buildings out.
	 */
	@Test(expected = TaskException.class)
	public void buildingTypeRetrofitWithoutPeriodFails() throws Exception {
		RasterDataset pga = hazard();
		pga.getAttributes().remove("period");
		Map<String, String> keys = new HashMap<String, String>();
		keys.put("C1", "Mod-Retrofit Fragility ID Code");
		BuildingTypeRetrofitTask task = new BuildingTypeRetrofitTask();
		task.setBuildingDataset(inventory);
		task.setHazardDatasets(new Dataset[] { pga });
		task.setFragilityDataset(fragilities());
		task.setFragilityMapping(mapping());
		task.setFragilityKeyBuildingIDMap(keys);
		task.setBuildingDamageRatios(table("buildingDamageRatios.csv", "ncsa.maeviz.schemas.buildingDamageRatio.v1.0"));
		task.setFieldName("Struct_Typ");
		task.execute(new NullProgressMonitor());
	}

	/**
	 * The loss of the buildings before and after the third one is retrofitted to high code: the
	 * benefit is the loss avoided per retrofit dollar, and positive only for the third one.
	 */
	@Test
	public void buildingRetrofitCostBenefitRatio() throws Exception {
		Map<String, String> keys = new HashMap<String, String>();
		keys.put(ids().get(2), "High-Retrofit Fragility ID Code");
		AnalysisRecipeJob job = retrofit(BuildingRetrofitAnalysis.ID, keys);
		FeatureDataset ratio = (FeatureDataset) result(BuildingRetrofitCostBenefitRatioAnalysis.ID, "resultName",
				dataset("lossPre", loss(damage())), dataset("lossPost", loss((FeatureDataset) job
						.getResultByName("buildingDamagev4"))), dataset("buildingRetrofitCostData", job
						.getResultByName("BuildingRetrofitCost")), attribute("resultName", "Benefit"));
		Feature retrofitted = features(ratio).get(2);
		assertEquals(30000.0, number(retrofitted, "retroftCst"), 1e-9);
		assertEquals((number(retrofitted, "econLssPre") - number(retrofitted, "econLssPst")) / 30000.0, number(
				retrofitted, "benefit"), 1e-9);
		assertTrue(number(retrofitted, "benefit") > 0);
	}

	/**
	 * Loss reduction between two retrofit runs, before (no retrofits) and after (the third building
	 * to high code), over the total loss.
	 */
	@Test
	public void buildingCostBenefit() throws Exception {
		Map<String, String> keys = new HashMap<String, String>();
		keys.put(ids().get(2), "High-Retrofit Fragility ID Code");
		FeatureDataset pre = loss((FeatureDataset) retrofit(BuildingRetrofitAnalysis.ID,
				new HashMap<String, String>()).getResultByName("buildingDamagev4"));
		FeatureDataset post = loss((FeatureDataset) retrofit(BuildingRetrofitAnalysis.ID, keys).getResultByName(
				"buildingDamagev4"));
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("TotLoss", "TotLoss");
		FeatureDataset benefit = (FeatureDataset) result(BuildingCostBenefitAnalysis.ID, "resultName", dataset(
				"lossPre", pre), dataset("lossPost", post), map("fieldlist", fields), attribute("resultName",
				"Cost benefit"));
		List<Feature> buildings = features(benefit);
		assertTrue(number(buildings.get(2), "econLssPst") < number(buildings.get(2), "econLssPre"));
		assertEquals(number(buildings.get(0), "econLssPst"), number(buildings.get(0), "econLssPre"), 1e-9);
	}

	/**
	 * A cost data table with a blank cost for C1 fails the estimate instead of leaving no result.
	 */
	@Test(expected = TaskException.class)
	public void buildingRetrofitCostEstimationFails() throws Exception {
		BuildingRetrofitCostEstimationTask task = new BuildingRetrofitCostEstimationTask();
		task.setBuildings(inventory);
		task.setBuildingRetrofitCostData(table("ncsa.maeviz.schemas.buildingRetrofitCostData.v1.0", new String[] {
				"StructureType", "Description", "LowCode", "ModerateCode", "HighCode" }, new String[][] { { "C1",
				"Concrete moment frame", "", "20", "30" } }));
		task.setFragilities(fragilities());
		task.setFragMapping(mapping());
		task.execute(new NullProgressMonitor());
	}

	/**
	 * A post-retrofit loss of buildings that were never retrofitted has no retrofit cost: the cost
	 * benefit task fails instead of leaving no result.
	 */
	@Test(expected = TaskException.class)
	public void buildingCostBenefitFails() throws Exception {
		BuildingCostBenefitRatioTask task = new BuildingCostBenefitRatioTask();
		task.setLossPre(loss(damage()));
		task.setLossPost(loss(damage()));
		task.setSelectedFields(new HashMap<String, String>());
		task.execute(new NullProgressMonitor());
	}

	/**
	 * The structural economic loss of a building damage result.
	 */
	private static FeatureDataset loss(FeatureDataset damage) throws Exception {
		return (FeatureDataset) result(BuildingEconomicLoss.ID, "BuildingEconomicLoss", dataset("buildingdamage",
				damage), dataset("buildingoccmulti", table("buildingOccupancyDamageMultipliers.csv", "ncsa.maeviz.schemas.buildingOccupancyDamageMultiplier.v1.0")), attribute("resultName", "Loss"));
	}

	/**
	 * Ceilings (category 1, median 0.3 g) of the second building and piping (category 2, median
	 * 0.6 g) of the third: each is damaged with probability 0.5.
	 */
	@Test
	public void buildingNSDamage() throws Exception {
		TableDataset components = table("ncsa.maeviz.schemas.buildingComponents.v1.0", new String[] { "Parid",
				"Component", "Floor", "Quantity", "Unit", "Location", "Category" }, new String[][] {
				{ "2", "Suspended ceiling", "1", "100", "sq ft", "Interior", "1" },
				{ "3", "Piping", "1", "50", "ft", "Interior", "2" } });
		TableDataset damage = (TableDataset) result(BuildingNSDamage.ID, "BuildingNSDamage", dataset("buildings",
				inventory), dataset("buildingcomponents", components), dataset("hazard", hazard()), dataset(
				"fragilities", MaevizFixture.fragilities("nsFragilities.xml", "ncsa.maeviz.schemas.nsFragilities.v1.0")),
				attribute("output", "Low"), attribute("resultName", "NS damage"));
		DefaultTableModel rows = damage.getTableModel();
		assertEquals(2, rows.getRowCount());
		int probability = rows.findColumn("Damage Probability");
		assertEquals(0.5, Double.parseDouble(rows.getValueAt(0, probability).toString()), 1e-9);
		assertEquals(0.5, Double.parseDouble(rows.getValueAt(1, probability).toString()), 1e-9);
	}

	/**
	 * A component of a category without fragilities is left out, and the others are still damaged.
	 */
	@Test
	public void buildingNSDamageOfCategoryWithoutFragility() throws Exception {
		TableDataset components = table("ncsa.maeviz.schemas.buildingComponents.v1.0", new String[] { "Parid",
				"Component", "Floor", "Quantity", "Unit", "Location", "Category" }, new String[][] {
				{ "2", "Elevator", "1", "1", "each", "Interior", "9" },
				{ "2", "Suspended ceiling", "1", "100", "sq ft", "Interior", "1" } });
		DefaultTableModel rows = ((TableDataset) result(BuildingNSDamage.ID, "BuildingNSDamage", dataset("buildings",
				inventory), dataset("buildingcomponents", components), dataset("hazard", hazard()), dataset(
				"fragilities", MaevizFixture.fragilities("nsFragilities.xml", "ncsa.maeviz.schemas.nsFragilities.v1.0")),
				attribute("output", "Low"), attribute("resultName", "NS damage"))).getTableModel();
		assertEquals(1, rows.getRowCount());
		assertEquals("Suspended ceiling", rows.getValueAt(0, 1));
	}

	@Test
	public void fragilityMapping() throws Exception {
		FeatureDataset mapped = (FeatureDataset) result(FragilityMappingAnalysis.ID, "FragMapAnalysis", dataset(
				"features", inventory), dataset("fragilities", fragilities()), dataset("fragility-mapping", mapping()),
				attribute("include-found", Boolean.TRUE), attribute("include-null", Boolean.TRUE));
		for (Feature building : features(mapped)) {
			assertEquals("STR_C1", building.getAttribute("FragilityI"));
		}
	}

	/**
	 * Buildings under 5000 square feet are single family dwellings.
	 */
	@Test
	public void occupancyMapping() throws Exception {
		MatchClause clause = new MatchClause();
		clause.addStatement(new MatchStatement("Sq_Foot", Double.valueOf(5000), MatchStatement.LT));
		MatchFilter filter = new MatchFilter();
		filter.addClause(clause);
		PropertyMatch small = new PropertyMatch();
		small.setKey("RES1");
		small.setMatchFilter(filter);
		MappingDataset occupancies = new MappingDataset();
		occupancies.getFilterMap().addPropertyMatch(small);
		occupancies.setTypeId("ncsa.maeviz.schemas.buildingOccupancyMapping.v1.0");
		FeatureDataset mapped = (FeatureDataset) result(OccupancyMappingAnalysis.ID, "OccMapAnalysis", dataset(
				"features", inventory), dataset("occ-mapping", occupancies), attribute("include-found", Boolean.TRUE),
				attribute("include-null", Boolean.TRUE));
		List<Feature> buildings = features(mapped);
		assertEquals(4, buildings.size());
		assertEquals("RES1", buildings.get(0).getAttribute("OccupancyT"));
	}

	/**
	 * A dataset without buildings maps to the placeholder row alone.
	 */
	@Test
	public void occupancyMappingOfNoBuildings() throws Exception {
		FeatureDataset none = dataset(new DefaultFeatureCollection("none", features(inventory).get(0)
				.getFeatureType()), BUILDINGS_V4, "Point");
		FeatureDataset mapped = (FeatureDataset) result(OccupancyMappingAnalysis.ID, "OccMapAnalysis", dataset(
				"features", none), dataset("occ-mapping", new MappingDataset()), attribute("include-found",
				Boolean.TRUE), attribute("include-null", Boolean.TRUE));
		List<Feature> rows = features(mapped);
		assertEquals(1, rows.size());
		assertEquals("PLACEHOLDER", rows.get(0).getAttribute("OccupancyT"));
	}

	/**
	 * The HAZUS method on highly susceptible ground under the magnitude 7 hazard: the probability of
	 * ground failure grows with the PGA and is the same for the three ground failure levels.
	 */
	@Test
	public void hazusBuildingLiquefaction() throws Exception {
		RasterDataset pga = hazard();
		pga.setAttrib("magnitude", "7.0");
		FeatureDataset liquefaction = (FeatureDataset) result(HAZUSBuildingLiquefactionAnalysis.ID,
				"buildingLiquefaction", dataset("buildings", inventory), dataset("hazard", pga), dataset("geology",
						geology("liq_suscep", "high", "ncsa.maeviz.schemas.liqSusceptibility.v1.0")), attribute(
						"resultName", "Liquefaction"));
		double previous = -1;
		for (Feature building : features(liquefaction)) {
			double p = number(building, "P_GF_PL1");
			assertTrue(p >= previous && p <= 1.0);
			assertEquals(p, number(building, "P_GF_PL3"), 1e-12);
			previous = p;
		}
		assertTrue(previous > 0);
	}

	/**
	 * The liquefaction potential index a / (1 + b exp(-c PGA)) of the alluvium (a = 1, b = 1,
	 * c = 10, standard penetration test only), with PGA over the magnitude scaling factor (1 at
	 * magnitude 7.5) and at most 0.55: under 0.3 g it is 1 / (1 + e^-3) = 0.9525741268.
	 */
	@Test
	public void rixBuildingLiquefaction() throws Exception {
		RasterDataset pga = hazard();
		pga.setAttrib("magnitude", "7.5");
		TableDataset coefficients = table("ncsa.maeviz.hazard.schemas.lpiCoefficients.v1.0", new String[] {
				"geology", "test", "lpi", "a", "b", "c" }, new String[][] {
				{ "alluvium", "Cone Penetration Test", "15", "0", "0", "0" },
				{ "alluvium", "Standard Penetration Test", "15", "1", "1", "10" } });
		TableDataset scaling = table("ncsa.maeviz.hazard.schemas.lpiMagnitudeScaling.v1.0", new String[] {
				"magnitude", "factor" }, new String[][] { { "6.5", "1.5" }, { "7.5", "1.0" } });
		FeatureDataset liquefaction = (FeatureDataset) result(RixBuildingLiquefactionAnalysis.ID,
				"buildingLiquefaction", dataset("buildings", inventory), dataset("geology", geology("geology",
						"alluvium", "ncsa.maeviz.hazard.schemas.surfaceGeology.v1.0")), dataset("hazard", pga), dataset(
						"lpicoefficients", coefficients), dataset("magscaling", scaling), attribute("resultName",
						"Liquefaction"));
		assertEquals(0.9525741268, number(features(liquefaction).get(1), "P_GF_PL1"), 1e-9);
	}

	/**
	 * One polygon over all the hazard cells, with the field set to the value.
	 */
	private static FeatureDataset geology(String field, String value, String typeId) throws Exception {
		GeometryFactory gf = new GeometryFactory();
		Polygon square = gf.createPolygon(gf.createLinearRing(new Coordinate[] { new Coordinate(-90.5, 34.9),
				new Coordinate(-89.9, 34.9), new Coordinate(-89.9, 35.2), new Coordinate(-90.5, 35.2),
				new Coordinate(-90.5, 34.9) }), null);
		List<Object[]> rows = new LinkedList<Object[]>();
		rows.add(new Object[] { square, value });
		return features("geology", new String[] { "the_geom", field }, new Class[] { Geometry.class, String.class },
				rows, typeId);
	}

	@Test
	public void validateHazard() throws Exception {
		TableDataset validation = (TableDataset) result(ValidateHazard.ID, "hazardValidation", dataset("hazard",
				hazard()), attribute("latitude", LAT), attribute("longitude", lon(2)));
		DefaultTableModel row = validation.getTableModel();
		assertEquals(0.6, ((Number) row.getValueAt(0, row.findColumn("value"))).doubleValue(), 1e-9);
		assertEquals("PGA", row.getValueAt(0, row.findColumn("hazard")));
	}
}
