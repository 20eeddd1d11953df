package ncsa.maeviz.decisionsupport.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.wizards.WizardFixture;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.ui.GisTestSupport;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.decisionsupport.analyses.Alternatives;
import ncsa.maeviz.decisionsupport.ui.osgi.Activator;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The decision analysis wizards as a user runs them from the execute-analysis wizard, on a scenario
 * holding two alternatives for two RES1 C1 buildings appraised at 100000: as built (Pre-Code),
 * completely damaged, and retrofitted (Moderate-Code, 20000 each), insignificantly damaged.
 */
public class DecisionWizardsTest {

	/** The decision support pages keep their settings here, in memory as no OSGi framework runs. */
	private static class TestPlugin extends Activator {
		private final IDialogSettings settings = new DialogSettings("test");
		private final IPreferenceStore preferences = new PreferenceStore();

		public IDialogSettings getDialogSettings() {
			return settings;
		}

		public IPreferenceStore getPreferenceStore() {
			return preferences;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private WizardFixture fixture;

	@Before
	public void start() throws Exception {
		fixture = new WizardFixture(folder.newFolder("state"));
		if (Activator.getDefault() == null)
			new TestPlugin();

		fixture.addDataset(Alternatives.damage("Pre-Code", 0), "As built", "ncsa.maeviz.schemas.buildingDamageVer4.v1.0");
		fixture.addDataset(Alternatives.damage("Moderate-Code", 1), "Retrofit",
				"ncsa.maeviz.schemas.buildingDamageVer4.v1.0");
		fixture.addDataset(Alternatives.nonStructuralDamage(), "NS damage",
				"ncsa.maeviz.schemas.buildingNSContentDamageV4.v1.0");
		fixture.addDataset(Alternatives.costEstimate(), "Retrofit costs",
				"ncsa.maeviz.schemas.buildingRetrofitCostEstimationResult.v1.0");
	}

	@After
	public void stop() {
		fixture.dispose();
	}

	/**
	 * The equivalent cost of each alternative, building by building, in a dataset of its own named
	 * after the result name. (Only the structural repair cost is chosen: the other attributes read
	 * lookup tables no page of the wizard offers.)
	 */
	@Test
	public void equivalentCostWizard() throws Exception {
		Map<String, Dataset> results = run("equivalentCostAnalysis", "Structural repair cost");
		assertEquals(results.keySet().toString(), 2, results.size());
		for (String name : new String[] { "Alternatives(0)", "Alternatives(1)" }) {
			Dataset alternative = results.get(name);
			assertEquals("ncsa.maeviz.decisionsupport.schemas.ecaBuildingResults.v1.0", alternative.getTypeId());
			FeatureCollection buildings = ((FeatureDataset) alternative).getFeatures();
			assertEquals(2, buildings.size());
			assertTrue(((Feature) buildings.iterator().next()).getFeatureType().find("monet_loss") >= 0);
		}
	}

	/**
	 * The utility summary of the multi-attribute utility analysis has a row per alternative, from
	 * the utility functions chosen on the first page.
	 */
	@Test
	public void multiAttributeUtilityWizard() throws Exception {
		fixture.addDataset(table(new String[] { "Curve", "Attribute", "Risk_Attitude", "Min", "Max", "Scaling_Factor", "Units",
				"Shape", "Expression" }, new String[][] { { "money", "totalmonetarycost", "Risk Averse", "0", "100000",
				"100000", "$", "linear", "1 - 0.00001 * x" } }), "Utilities",
				"ncsa.maeviz.decisionsupport.schemas.utilityFunctions.v1.0");
		Map<String, Dataset> results = run("multiAttributeUtilityTheoryAnalysis", "Structural repair cost");
		DefaultTableModel summary = ((TableDataset) results.get("Alternatives - Utility Summary")).getTableModel();
		assertEquals(2, summary.getRowCount());
		assertEquals("Alternatives0", summary.getValueAt(0, 0));
		assertEquals("Alternatives1", summary.getValueAt(1, 0));
		assertEquals(1.0, Double.parseDouble(summary.getValueAt(1, summary.findColumn("Total Utility")).toString()),
				1e-9);
		assertTrue(results.containsKey("Alternatives(1)"));
	}

	/**
	 * Coming back to the conversion values after checking the indoor deaths shows one field for
	 * the deaths, at its default of 3000000.
	 */
	@Test
	public void conversionValuesShownOnce() throws Exception {
		AnalysisWizard wizard = fixture.open("equivalentCostAnalysis");
		WizardDialog dialog = fixture.getDialog();
		IWizardPage[] pages = wizard.getPages();
		dialog.showPage(pages[2]);
		for (TableItem item : GisTestSupport.findAll(pages[2].getControl(), Table.class).get(0).getItems())
			item.setChecked(item.getText().equals("Indoor deaths"));
		dialog.showPage(pages[3]);
		dialog.showPage(pages[2]);
		dialog.showPage(pages[3]);
		int fields = 0;
		for (Text text : GisTestSupport.findAll(pages[3].getControl().getParent(), Text.class))
			if (text.getText().equals("3000000"))
				fields++;
		assertEquals(1, fields);
	}

	/**
	 * Goes through the wizard's pages as a user: the datasets of the scenario on the first page,
	 * a result name on the decision parameters, only the given attributes checked, the default
	 * conversion values; finishes and runs its recipe on the scenario.
	 * 
	 * @return the datasets the run added to the scenario, by name
	 */
	private Map<String, Dataset> run(String tag, String... attributes) throws Exception {
		AnalysisWizard wizard = fixture.open(tag);
		WizardDialog dialog = fixture.getDialog();
		IWizardPage[] pages = wizard.getPages();
		WizardFixture.choose(pages[0].getControl(), 0, "NS damage");
		WizardFixture.choose(pages[0].getControl(), 1, "Retrofit costs");
		if (GisTestSupport.findAll(pages[0].getControl(), Combo.class).size() > 2)
			WizardFixture.choose(pages[0].getControl(), 2, "Utilities");
		assertTrue(pages[0].getErrorMessage(), pages[0].isPageComplete());

		dialog.showPage(pages[1]);
		GisTestSupport.findAll(pages[1].getControl(), Text.class).get(0).setText("Alternatives");
		assertTrue(pages[1].getErrorMessage(), pages[1].isPageComplete());

		dialog.showPage(pages[2]);
		for (TableItem item : GisTestSupport.findAll(pages[2].getControl(), Table.class).get(0).getItems())
			item.setChecked(Arrays.asList(attributes).contains(item.getText()));
		dialog.showPage(pages[3]);
		assertTrue(wizard.canFinish());

		Map<String, Dataset> added = new HashMap<String, Dataset>();
		for (Dataset dataset : fixture.finishAndRun(wizard))
			added.put(dataset.getFriendlyName(), dataset);
		return added;
	}

	private static TableDataset table(String[] columns, String[][] rows) {
		TableDataset table = new TableDataset();
		table.setTableModel(new DefaultTableModel(rows, columns));
		return table;
	}
}
