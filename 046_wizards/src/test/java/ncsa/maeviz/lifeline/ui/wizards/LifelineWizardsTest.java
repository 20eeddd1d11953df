package ncsa.maeviz.lifeline.ui.wizards;

import static ncsa.gis.analysis.ui.wizards.WizardFixture.choose;
import static ncsa.gis.test.FeatureDatasets.number;
import static ncsa.maeviz.lifeline.analyses.LifelineFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.wizards.WizardFixture;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.MaevizFixture;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.maeviz.lifeline.ui.Activator;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.geotools.feature.Feature;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each lifeline wizard as a user runs it from the execute-analysis wizard: its inputs chosen from
 * the scenario and the repository, finished; its analysis runs and adds the damage of each
 * feature, from the hazard at it, to the scenario. The fragility data is what ncsa.maeviz.lifeline
 * ships.
 */
public class LifelineWizardsTest {

	/** The plug-in with in-memory settings, as no OSGi framework runs. */
	private static class TestPlugin extends Activator {
		private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$

		public IDialogSettings getDialogSettings() {
			return settings;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WizardFixture fixture;

	@Before
	public void start() throws Exception {
		fixture = new WizardFixture(folder.getRoot());
		if (Activator.getDefault() == null)
			new TestPlugin();
	}

	@After
	public void stop() {
		fixture.dispose();
	}

	/**
	 * Cast iron pipes at a PGV of 10 and 40 cm/s: 0.0001 PGV^2.25 repairs per km.
	 */
	@Test
	public void buriedPipeDamage() throws Exception {
		add(pipes(), "Pipes");
		add(raster("PGV", "cm/s", 10, 40), "PGV");
		fixture.addDataset(new FragilityDatasetFactory().readFragilityDatasetFromFile(data("pipelineFragilities.xml")),
				"Pipe fragilities", SCHEMAS + "pipelineFragilities.v1.0");
		fixture.addDataset(new MappingDatasetFactory().readInDataset(data("buriedPipeFragilityMapping.xml")),
				"Pipe mapping", SCHEMAS + "buriedPipeFragilityMapping.v1.0");

		AnalysisWizard wizard = fixture.open("buriedPipeDamage");
		Control page = wizard.getPages()[0].getControl();
		// result name, then pipes, hazard, fragilities and mapping
		GisTestSupport.findAll(page, Text.class).get(0).setText("Pipe damage");
		choose(page, 0, "Pipes");
		choose(page, 1, "PGV");
		choose(page, 2, "Pipe fragilities");
		choose(page, 3, "Pipe mapping");
		Map<String, Feature> damage = finishAndRun(wizard);

		assertEquals(0.0001 * Math.pow(10, 2.25), number(damage.get("p1"), "RepairRate"), 1e-9);
		assertEquals(0.0001 * Math.pow(40, 2.25), number(damage.get("p2"), "RepairRate"), 1e-9);
	}

	/**
	 * A squat tank (HD 0.5) and a tall one (HD 1.5), each at the PGA of a median of the curves
	 * the chosen fragility Type maps it to.
	 */
	@Test
	public void waterTankDamage() throws Exception {
		add(tanks(2), "Tanks");
		add(pga(), "PGA");
		fixture.getCache().ingest(null, named(new FragilityDatasetFactory().readFragilityDatasetFromFile(data(
				"waterTankFragilities.xml")), "Tank fragilities", SCHEMAS + "waterTankFragilities.v1.0"), null);
		fixture.getCache().ingest(null, named(new MappingDatasetFactory().readInDataset(data("waterTankFragilityMapping.xml")),
				"Tank mapping", SCHEMAS + "waterTankFragilityMapping.v1.0"), null);

		AnalysisWizard wizard = fixture.open("waterTankDamage");
		Control page = wizard.getPages()[0].getControl();
		// tanks, hazard, fragilities, mapping, then the fragility type and the result name; the
		// repository's one fragility dataset is preselected and gives the type its Anchorage
		choose(page, 0, "Tanks");
		choose(page, 1, "PGA");
		choose(page, 3, "Tank mapping");
		GisTestSupport.findAll(page, Combo.class).get(5).setText("Tank damage");
		Map<String, Feature> damage = finishAndRun(wizard);

		assertEquals(0.5, number(damage.get("t1"), "LS-Slight"), 1e-6);
		assertEquals(0.5, number(damage.get("t2"), "LS-Moderat"), 1e-6);
	}

	/**
	 * A substation (ESS1) and a power plant (EPP1), each at the PGA of its curve's median: loss
	 * 0.5 x damage factor x dollar value. (The cache keeps the hazard in single precision.)
	 */
	@Test
	public void electricalLoss() throws Exception {
		Map<String, Feature> loss = runLoss("electricalLoss");
		assertEquals(0.5, number(loss.get("c1"), "Damage"), 1e-6);
		assertEquals(0.5 * 0.5 * 1000, number(loss.get("c1"), "Loss"), 1e-3);
		assertEquals(0.5 * 0.3 * 2000, number(loss.get("c2"), "Loss"), 1e-3);
	}

	@Test
	public void pipelineLoss() throws Exception {
		Map<String, Feature> loss = runLoss("pipelineLoss");
		assertEquals(0.5 * 0.5 * 1000, number(loss.get("c1"), "Loss"), 1e-3);
		assertEquals(0.5 * 0.3 * 2000, number(loss.get("c2"), "Loss"), 1e-3);
	}

	/**
	 * The loss wizards: the components, hazard and fragilities on the first page, each component
	 * class's fragility on the second.
	 */
	private Map<String, Feature> runLoss(String tag) throws Exception {
		add(components(), "Components");
		add(pga(), "PGA");
		fixture.getCache().ingest(null, named(new FragilityDatasetFactory().readFragilityDatasetFromFile(data(
				"electricFragilities.xml")), "Electric fragilities", SCHEMAS + "electricFragilities.v1.0"), null);

		AnalysisWizard wizard = fixture.open(tag);
		Control parameters = wizard.getPages()[0].getControl();
		choose(parameters, 0, "Components");
		choose(parameters, 1, "PGA");
		choose(parameters, 2, "Electric fragilities");
		GisTestSupport.findAll(parameters, Combo.class).get(3).setText("Loss");
		IWizardPage fragilities = wizard.getPages()[0].getNextPage();
		// one row per component class, in the order of their names
		choose(fragilities.getControl(), 0, "EPP1");
		choose(fragilities.getControl(), 1, "ESS1");
		return finishAndRun(wizard);
	}

	/**
	 * Finishes the wizard and runs its recipe on the scenario, as the execute-analysis wizard's
	 * Finish does; answers the features of the one dataset the run adds, by guid.
	 */
	private Map<String, Feature> finishAndRun(AnalysisWizard wizard) throws Exception {
		for (IWizardPage page : wizard.getPages())
			assertTrue(page.getErrorMessage(), page.isPageComplete());
		List<Dataset> added = fixture.finishAndRun(wizard);
		assertEquals(1, added.size());
		return byGuid((FeatureDataset) added.get(0));
	}

	private AbstractDataset named(AbstractDataset dataset, String name, String typeId) {
		dataset.setFriendlyName(name);
		dataset.setTypeId(typeId);
		return dataset;
	}

	private void add(AbstractDataset dataset, String name) throws Exception {
		fixture.addDataset(dataset, name, dataset.getTypeId());
	}

	/** PGA (g) of 0.15, 0.1, 0.3 and 0.35 in hazard cells 0 to 3 */
	private RasterDataset pga() {
		return raster("PGA", "g", 0.15, 0.1, 0.3, 0.35);
	}

	/**
	 * One row of hazard cells of 0.1 degrees from -90.4 east, at 35.0 to 35.1 north.
	 */
	private RasterDataset raster(String hazard, String units, double... values) {
		RasterDataset raster = MaevizFixture.raster(values, hazard, units);
		raster.setTypeId("ncsa.maeviz.schemas.deterministicHazardRaster.v1.0");
		return raster;
	}
}
