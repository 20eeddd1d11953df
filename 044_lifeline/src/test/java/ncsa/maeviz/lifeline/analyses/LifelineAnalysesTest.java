package ncsa.maeviz.lifeline.analyses;

import static ncsa.gis.test.FeatureDatasets.number;
import static ncsa.gis.test.Recipes.*;
import static ncsa.maeviz.lifeline.analyses.LifelineFixture.*;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.maeviz.analyses.MaevizFixture;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;

import org.geotools.feature.Feature;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each lifeline analysis run from a recipe, as its wizard runs it, on features standing in two
 * hazard cells of 0.1 degrees (the first from -90.4 east, at 35.0 to 35.1 north) with the
 * fragility data this bundle ships: the damage of each feature follows the hazard at it.
 */
public class LifelineAnalysesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void install() throws Exception {
		MaevizFixture.install(folder.getRoot());
	}

	/**
	 * Cast iron pipes map to 0.0001 PGV^2.25 repairs per km.
	 */
	@Test
	public void buriedPipeDamage() throws Exception {
		Dataset result = result(BuriedPipeDamage.ID, "BuriedPipeDamage", dataset("buriedpipes", pipes()),
				dataset("hazard", raster("PGV", "cm/s", 10, 40)),
				dataset("pipefragilities", new FragilityDatasetFactory().readFragilityDatasetFromFile(data(
						"pipelineFragilities.xml"))),
				dataset("fragilitymapping", new MappingDatasetFactory().readInDataset(data(
						"buriedPipeFragilityMapping.xml"))), attribute("resultName", "Pipe damage"));

		Map<String, Feature> byGuid = byGuid((FeatureDataset) result);
		assertEquals(0.0001 * Math.pow(10, 2.25), number(byGuid.get("p1"), "RepairRate"), 1e-9);
		assertEquals(0.0001 * Math.pow(40, 2.25), number(byGuid.get("p2"), "RepairRate"), 1e-9);
	}

	/**
	 * A squat tank (HD 0.5) takes the anchored curves, a tall one (HD 1.5) the unanchored ones:
	 * each stands at the PGA of a median of its own curves.
	 */
	@Test
	public void waterTankDamage() throws Exception {
		Dataset result = result(WaterTankDamage.ID, "WaterTankDamage", dataset("inventory", tanks(0)),
				dataset("hazard", raster("PGA", "g", 0.3, 0.35)),
				dataset("fragilities", new FragilityDatasetFactory().readFragilityDatasetFromFile(data(
						"waterTankFragilities.xml"))),
				dataset("fragilityMap", new MappingDatasetFactory().readInDataset(data("waterTankFragilityMapping.xml"))),
				attribute("fragType", "Anchorage"), attribute("resultName", "Tank damage"));

		Map<String, Feature> byGuid = byGuid((FeatureDataset) result);
		assertEquals(0.5, number(byGuid.get("t1"), "LS-Slight"), 1e-6);
		assertEquals(0.5, number(byGuid.get("t1"), "None"), 1e-6);
		assertEquals(0.5, number(byGuid.get("t2"), "LS-Moderat"), 1e-6);
	}

	/**
	 * A substation (ESS1) and a power plant (EPP1), each at the PGA of its curve's median: damage
	 * 0.5, loss damage x damage factor x dollar value.
	 */
	@Test
	public void electricalLoss() throws Exception {
		Map<String, Feature> byGuid = byGuid((FeatureDataset) runLoss(ElectricalLoss.ID, "ElectricalLoss"));
		assertEquals(0.5, number(byGuid.get("c1"), "Damage"), 1e-6);
		assertEquals(0.5 * 0.5 * 1000, number(byGuid.get("c1"), "Loss"), 1e-6);
		assertEquals(0.5 * 0.3 * 2000, number(byGuid.get("c2"), "Loss"), 1e-6);
	}

	@Test
	public void pipelineLoss() throws Exception {
		Map<String, Feature> byGuid = byGuid((FeatureDataset) runLoss(PipelineLoss.ID, "PipelineLoss"));
		assertEquals(0.5 * 0.5 * 1000, number(byGuid.get("c1"), "Loss"), 1e-6);
		assertEquals(0.5 * 0.3 * 2000, number(byGuid.get("c2"), "Loss"), 1e-6);
	}

	private Dataset runLoss(String analysisId, String resultName) throws Exception {
		// each component class to the fragility set the wizard's second page chooses
		Map<String, String> fragilityMap = new HashMap<String, String>();
		fragilityMap.put("ESS1", "ESS1");
		fragilityMap.put("EPP1", "EPP1");
		return result(analysisId, resultName, dataset("inventory", components()), dataset("hazard", raster("PGA",
				"g", 0.15, 0.1)), dataset("fragilities", new FragilityDatasetFactory().readFragilityDatasetFromFile(data(
				"electricFragilities.xml"))), map("fragilityMap", fragilityMap), attribute("resultName", "Loss"));
	}

	/**
	 * One row of cells of 0.1 degrees from -90.4 east, at 35.0 to 35.1 north.
	 */
	private RasterDataset raster(String hazard, String units, double... values) {
		return MaevizFixture.raster(values, hazard, units);
	}
}
