package ncsa.maeviz.socialscience;

import static ncsa.gis.test.FeatureDatasets.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.analysis.State;
import ncsa.analysis.test.AnalysisPlatform;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.UseCase;
import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.LocalRepositories;
import ncsa.gis.types.DatasetId;

import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * The social science analyses as the analysis view runs them: a node of a use case made from the
 * analysis description, given datasets of the cache repository, compiled to a script and run. A
 * census block group of 300 people in 100 households holds two buildings appraised at 100000.
 */
public class SocialScienceAnalysesTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final String SCHEMAS = "ncsa.maeviz.socialscience.schemas.";

	private static GeometryFactory gf = new GeometryFactory();

	private static LocalRepository cache;

	@BeforeClass
	public static void platform() throws Exception {
		AnalysisPlatform.start();
		cache = LocalRepositories.cache(folder.newFolder("cache"));
	}

	/**
	 * OLS: 25% of the appraised value lost (totloss - conloss) times (b1 + b2 * 20% black + b3 * 5%
	 * vacant + b4 * 40 (median income in thousands) + b5 * 60% detached) percent of the 100
	 * households, and 3 people per housing unit.
	 */
	@Test
	public void populationDislocation() throws Exception {
		AnalysisNode node = AnalysisPlatform.node("populationDislocation");
		// the building losses as an analysis job caches its result: known by its recipe alone
		FeatureDataset losses = dataset(buildingFeatures(), "ncsa.gis.schemas.anonymousPoint.v.1.0", "Point");
		losses.setDataId(new DatasetId());
		cache.ingest(null, losses, null);
		node.getParameter("buildings").setActualValue(losses);
		node.getParameter("censusBlockData").setActualValue(blockGroups(0));
		node.getParameter("populationDislocation.resultName").setActualValue("Dislocation");
		List<Feature> result = run(node);
		double percent = 25 * (0.99459 - 0.00255 * 20 - 0.01397 * 5 + 0.01114 * 40 - 0.00297 * 60);
		assertEquals(2, result.size());
		assertEquals(percent * 100 / 100, number(result.get(0), "hhdisloc"), 1e-9);
		assertEquals(percent * 3, number(result.get(0), "popdisloc"), 1e-9);
	}

	/**
	 * Modified HAZUS with its default weights: all households earn under 10000 (factor 0.62) and
	 * all people are in the last ethnic class (0.26), so 0.73 * 0.62 + 0.27 * 0.26 of the 10
	 * dislocated households, times 3 people per household, need shelter: 15.7, so 16 people,
	 * 5.33% of 300.
	 */
	@Test
	public void shortTermShelterNeeds() throws Exception {
		AnalysisNode node = AnalysisPlatform.node("shortTermShelterNeeds");
		node.getParameter("censusBlockGroups").setActualValue(blockGroups(0));
		node.getParameter("householdDislocation").setActualValue(dislocation(4.0, 6.0));
		node.getParameter("shortTermShelterNeeds.resultName").setActualValue("Shelter");
		List<Feature> result = run(node);
		assertEquals(16, ((Number) result.get(0).getAttribute("numshelter")).intValue());
		assertEquals(16 * 100.0 / 300, number(result.get(0), "pshelter"), 1e-9);
	}

	/**
	 * 16 people sheltered by default requirements: 40 square feet each, 5 gallons of water a day,
	 * the population growing by 3 days less 10% a day after the first.
	 */
	@Test
	public void shelterRequirements() throws Exception {
		AnalysisNode node = AnalysisPlatform.node("shelterRequirements");
		node.getParameter("shelterNeeds").setActualValue(blockGroups(16));
		node.getParameter("shelterRequirements.resultName").setActualValue("Requirements");
		Feature result = run(node).get(0);
		assertEquals(16 * 40.0, number(result, "total_spac"), 1e-9);
		assertEquals((3 * 16 - 16 * 0.2) * 5, number(result, "watday3"), 1e-9);
	}

	/**
	 * A RES1 building of 1000 square feet, 50% moderately and 50% heavily damaged: output 2 per
	 * square foot and day, 20% recaptured, 30 days (multiplier 0.5) and 120 days (multiplier 1) out
	 * of use.
	 */
	@Test
	public void businessInterruptionLoss() throws Exception {
		AnalysisNode node = AnalysisPlatform.node("businessInterruptionLoss");
		node.getParameter("buildings").setActualValue(buildings());
		String[] states = { "Occupancy", "Insignificant", "Moderate", "Heavy", "Complete" };
		node.getParameter("buildingRecoveryTime").setActualValue(table("ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTime.v1.0",
				states, new String[] { "RES1", "0", "30", "120", "360" }));
		node.getParameter("buildingRecoveryTimeMultiplier").setActualValue(table(
				"ncsa.maeviz.decisionsupport.schemas.buildingRecoveryTimeMultiplier.v1.0", states, new String[] { "RES1",
						"0", "0.5", "1", "1" }));
		node.getParameter("businessRecaptureFactors").setActualValue(table(SCHEMAS + "businessRecaptureFactors.v1.0",
				SchemaProvider.getSchemaFields(SCHEMAS + "businessRecaptureFactors.v1.0"), new String[] { "RES1", "0.2" }));
		node.getParameter("proprietorIncomeTable").setActualValue(table(SCHEMAS + "proprietorsIncomeTable.v1.0",
				new String[] { "Occupancy", "Output_SqFt_Day" }, new String[] { "RES1", "2" }));
		node.getParameter("businessInterruptionLoss.resultName").setActualValue("Interruption");
		Feature result = run(node).get(0);
		assertEquals((0.5 * 30 * 0.5 + 0.5 * 120 * 1) * 2 * 0.8 * 1000, number(result, "outputloss"), 1e-6);
	}

	/**
	 * Annual sales of 100 per square foot, inventory 10% of them, 20% and 60% of it damaged in the
	 * moderate and heavy states of probability 0.5 each, 1000 square feet.
	 */
	@Test
	public void businessInventoryLoss() throws Exception {
		AnalysisNode node = AnalysisPlatform.node("businessInventoryLoss");
		node.getParameter("buildings").setActualValue(buildings());
		node.getParameter("annualGrossSalesOrProduction").setActualValue(table(SCHEMAS + "annualGrossSales.v1.0",
				new String[] { "occupancy", "annual_sal" }, new String[] { "RES1", "100" }));
		node.getParameter("businessInventory").setActualValue(table(SCHEMAS + "businessInventory.v1.0", new String[] {
				"occupancy", "bus_inv" }, new String[] { "RES1", "0.1" }));
		node.getParameter("percentBusinessInventoryDamage").setActualValue(table(
				SCHEMAS + "percentBusinessInventoryDamage.v1.0", new String[] { "occupancy", "insignific", "moderate",
						"heavy", "complete" }, new String[] { "RES1", "0", "0.2", "0.6", "1" }));
		node.getParameter("businessInventoryLoss.resultName").setActualValue("Inventory");
		Feature result = run(node).get(0);
		assertEquals(100 * 0.1 * (0.5 * 0.2 + 0.5 * 0.6) * 1000, number(result, "inv_loss"), 1e-6);
	}

	/**
	 * An input is checked by the validator its description names: the weights of the environmental
	 * areas of the temporary housing analysis must add to one, so a set that adds to 0.8 stops the
	 * run and the defaults of the weights form don't; an optimization without a feasible solution
	 * is stopped too.
	 */
	@Test
	public void theValidatorOfTheDescriptionChecksTheInput() throws Exception {
		ParameterNode weights = AnalysisPlatform.node("temporaryHousing").getParameter("environmentalareas");
		Map<String, String> areas = new HashMap<String, String>();
		areas.put("Env_Area1", "0.5");
		areas.put("Env_Area2", "0.3");
		weights.setActualValue(areas);
		assertFalse(weights.isValid());
		String[] defaults = { "0.2", "0.15", "0.15", "0.15", "0.1", "0.1", "0.1", "0.05" };
		for (int i = 0; i < defaults.length; i++)
			areas.put("Env_Area" + (i + 1), defaults[i]);
		assertTrue(weights.isValid());

		ParameterNode feasibility = AnalysisPlatform.node("temporaryHousingOptimization").getParameter("feasibilityLabel");
		feasibility.setActualValue("There is no feasible solution: the feasible alternatives cannot house all families");
		assertFalse(feasibility.isValid());
	}

	/**
	 * Runs the node's use case as the Execute button does and returns the features of its result.
	 */
	private static List<Feature> run(AnalysisNode node) throws Exception {
		UseCase useCase = node.getUseCase();
		assertTrue(useCase.isValid());
		AnalysisPlatform.run(useCase, 60);
		assertEquals(String.valueOf(useCase.getThrowable()), State.DONE, useCase.getCurrentState());
		return features(node.getResultDatasets().get(0));
	}

	private static FeatureDataset buildings() throws Exception {
		return store(buildingFeatures(), "ncsa.gis.schemas.anonymousPoint.v.1.0", "Point");
	}

	/**
	 * Two RES1 buildings in the block group, appraised at 100000, each with 30000 of loss of which
	 * 5000 is content, and half moderately, half heavily damaged (also acceleration-sensitive),
	 * under the names the building analyses write them.
	 */
	private static FeatureCollection buildingFeatures() throws Exception {
		String[] names = { "the_geom", "guid", "Occ_Type", "Sq_Foot", "Appr_Bldg", "TotLoss", "ConLoss", "Insignific",
				"Moderate", "Heavy", "Complete", "Insig_as", "Mod_as", "Heavy_as", "Comp_as" };
		Class<?>[] classes = { Geometry.class, String.class, String.class, Double.class, Double.class, Double.class,
				Double.class, Double.class, Double.class, Double.class, Double.class, Double.class, Double.class,
				Double.class, Double.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < 2; i++)
			rows.add(new Object[] { point(2 + i, 2), "b" + i, "RES1", 1000.0, 100000.0, 30000.0, 5000.0, 0.0, 0.5, 0.5,
					0.0, 0.0, 0.5, 0.5, 0.0 });
		return collection("buildings", names, classes, rows);
	}

	/**
	 * Building points with their dislocated households, in the block group.
	 */
	private static FeatureDataset dislocation(double... households) throws Exception {
		String[] names = { "the_geom", "guid", "hhdisloc", "popdisloc" };
		Class<?>[] classes = { Geometry.class, String.class, Double.class, Double.class };
		List<Object[]> rows = new LinkedList<Object[]>();
		for (int i = 0; i < households.length; i++)
			rows.add(new Object[] { point(2 + i, 2), "b" + i, households[i], 3 * households[i] });
		return store(collection("dislocation", names, classes, rows), SCHEMAS + "buildingPopulationDislocation.v1.0",
				"Point");
	}

	/**
	 * One census block group, the square 0..10: 300 people of whom 60 black, 100 households all
	 * earning under 10000, 60 owners and 40 renters, 100 housing units of which 5 vacant and 60
	 * detached, median income 40000; nobody is counted under 20 or over 45, or in an ethnic class
	 * other than the last. With numShelter people to shelter.
	 */
	private static FeatureDataset blockGroups(int numShelter) throws Exception {
		String[] names = { "the_geom", "guid", "totpop", "tot_hh", "tot_hu", "p_black", "h_vac", "hhmedinc",
				"h_sfdet", "hi_lt10", "h_own", "h_rnt", "numshelter" };
		Class<?>[] classes = { Geometry.class, String.class, Double.class, Double.class, Double.class, Double.class,
				Double.class, Double.class, Double.class, Double.class, Double.class, Double.class, Integer.class };
		Geometry square = gf.createPolygon(gf.createLinearRing(new Coordinate[] { new Coordinate(0, 0),
				new Coordinate(10, 0), new Coordinate(10, 10), new Coordinate(0, 10), new Coordinate(0, 0) }), null);
		Object[] row = { square, "bg1", 300.0, 100.0, 100.0, 60.0, 5.0, 40000.0, 60.0, 100.0, 60.0, 40.0, numShelter };
		int fields = numShelter > 0 ? names.length : names.length - 1;
		List<Object[]> rows = new LinkedList<Object[]>();
		rows.add(Arrays.copyOf(row, fields));
		return store(collection("blockgroups", Arrays.copyOf(names, fields), Arrays.copyOf(classes, fields), rows), SCHEMAS
				+ (numShelter > 0 ? "shortTermShelterNeeds.v1.0" : "censusBlockGroups.v1.0"), "Polygon");
	}

	private static Geometry point(double x, double y) {
		return gf.createPoint(new Coordinate(x, y));
	}

	/**
	 * @return the features as a dataset of the cache repository, as a scenario holds them
	 */
	private static FeatureDataset store(FeatureCollection features, String typeId, String geometryType)
			throws Exception {
		return (FeatureDataset) stored(dataset(features, typeId, geometryType));
	}

	/**
	 * A one-row table of the repository.
	 */
	private static TableDataset table(String typeId, String[] columns, String[] row) throws Exception {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(new String[][] { row }, columns));
		table.setTypeId(typeId);
		table.setFriendlyName(typeId.substring(typeId.lastIndexOf('.', typeId.length() - 6) + 1));
		return (TableDataset) stored(table);
	}

	private static Dataset stored(Dataset dataset) throws Exception {
		return LocalRepositories.store(cache, dataset);
	}
}
