package ncsa.maeviz.hazard.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.AnalysisWizardFactory;
import ncsa.maeviz.hazard.ui.osgi.Activator;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The validate-attenuation wizard as a user runs it from the execute-analysis wizard: a model
 * chosen, finished; its analysis runs and adds the table of the model's medians to the scenario.
 */
public class ValidateAttenuationWizardTest {

	/** The plug-in with in-memory settings, as no OSGi framework runs. */
	private static class TestPlugin extends Activator {
		private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$

		public IDialogSettings getDialogSettings() {
			return settings;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tabulatesTheChosenModel() throws Exception {
		PluginRegistry.install();
		if (Activator.getDefault() == null)
			new TestPlugin();
		RepositoryManager.getInstance().setStateLocation(folder.getRoot().getPath());
		ScenarioManager.getScenarioManager().setStateLocation(folder.getRoot().getPath());
		Map<String, String> params = new HashMap<String, String>();
		params.put(LocalRepository.PARAM_LOCATION, folder.newFolder("cache").getPath()); //$NON-NLS-1$
		LocalRepository cache = new LocalRepository();
		cache.initializeConnection(params);
		RepositoryManager.getInstance().registerRepository(RepositoryManager.CACHE_REPOSITORY_ID, cache);
		Scenario scenario = new Scenario();
		scenario.setName("Hazard scenario"); //$NON-NLS-1$
		ScenarioManager.getScenarioManager().addScenario(scenario);
		scenario.realizeAndWait();
		Shell shell = new Shell(Display.getDefault());
		try {
			AnalysisWizard wizard = AnalysisWizardFactory.newAnalysisWizard("validateAttenuation"); //$NON-NLS-1$
			wizard.setScenario(scenario);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			choose(dialog.getCurrentPage().getControl(), "Atkinson and Boore (1995)"); //$NON-NLS-1$

			assertTrue(wizard.performFinish());
			List<Dataset> before = new ArrayList<Dataset>(scenario.getDatasets());
			AnalysisManager.getInstance().executeAnalysisAndWait(scenario, wizard.getRecipe());
			List<Dataset> added = new ArrayList<Dataset>(scenario.getDatasets());
			added.removeAll(before);

			assertEquals(1, added.size());
			TableDataset table = (TableDataset) added.get(0);
			assertEquals("ncsa.maeviz.hazard.schemas.attenuationValidationResults.v1.0", table.getTypeId()); //$NON-NLS-1$
			// 4 magnitudes at 7 distances, PGA only
			assertEquals(28, table.getTableModel().getRowCount());
			assertEquals("Atkinson and Boore (1995)", table.getTableModel().getValueAt(0, 0)); //$NON-NLS-1$
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Chooses the item showing the text in the first combo under the control, as a click does.
	 */
	private static void choose(Control control, String text) {
		Combo combo = findCombo(control);
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItem(i).equals(text)) {
				combo.select(i);
				combo.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new IllegalArgumentException("No " + text); //$NON-NLS-1$
	}

	private static Combo findCombo(Control control) {
		if (control instanceof Combo)
			return (Combo) control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Combo combo = findCombo(child);
				if (combo != null)
					return combo;
			}
		}
		return null;
	}
}
