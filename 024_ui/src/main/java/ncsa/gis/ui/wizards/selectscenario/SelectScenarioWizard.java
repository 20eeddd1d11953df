package ncsa.gis.ui.wizards.selectscenario;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.wizards.NamedPageWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * 
 * Select Scenario Wizard
 * 
 */
public class SelectScenarioWizard extends NamedPageWizard implements INewWizard {

	private SelectScenarioMainPage scenarioNamePage;
	private Scenario scenario;

	public void addPages() {
		// false hides the "Create New Scenario" checkbox, so finishing needs a scenario picked in
		// the combo.
		scenarioNamePage = new SelectScenarioMainPage(UIPlugin.getDefault(), false);
		addPage(scenarioNamePage);
	}

	public boolean performFinish() {
		// A null selection falls back to createNewScenario.
		scenario = scenarioNamePage.getScenario();
		if (scenario == null)
			scenario = createNewScenario();
		// Whatever scenario results becomes the selected scenario.
		ScenarioManager.getScenarioManager().setSelectedScenario(scenario);
		
		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public Scenario getScenario() {
		return this.scenario;
	}

	/**
	 * If there is a scenario selected return it. If not force the user to select one.
	 * 
	 * @return the Scenario
	 */
	static public Scenario getSelectedOrForceSelection() {
		// Opens the wizard only when no scenario is selected yet; returns null if the user
		// cancels.
		Scenario scenario = ScenarioManager.getScenarioManager().getSelectedScenario();
		if (scenario != null)
			return scenario;

		// Open the select scenario wizard in modal mode so the user can select a scenario.
		Shell shell = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		SelectScenarioWizard wizard = new SelectScenarioWizard();
		WizardDialog wizardDialog = new WizardDialog(shell, wizard);
		if (wizardDialog.open() == WizardDialog.CANCEL)
			return null;
		// The chosen scenario is realized before it is returned.
		wizard.getScenario().realize();
		return wizard.getScenario();
	}

	/*
	 * Creating a new, unsaved scenario is currently not supported.
	 */
	private Scenario createNewScenario() {
		return null;
	}
}
