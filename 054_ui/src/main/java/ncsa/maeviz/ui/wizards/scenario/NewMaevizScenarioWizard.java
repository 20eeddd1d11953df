/*
 * Collects a new scenario's name, description, region of interest and default datasets over three
 * pages, then registers the scenario on finish. One Scenario object is created in the constructor
 * and handed to the region and defaults pages. performFinish copies the name page's values into
 * it, adds it to the scenario manager, opens it if asked, and runs an analysis when a recipe is
 * available.
 */
package ncsa.maeviz.ui.wizards.scenario;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.views.ScenariosView;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.executeanalysis.SelectAnalysisWizardPage;
import ncsa.gis.ui.wizards.newscenario.ScenarioDefaultsPage;
import ncsa.gis.ui.wizards.newscenario.ScenarioNamePage;
import ncsa.gis.ui.wizards.newscenario.SelectMultipleRegionOfInterestPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for creating a new scenario with a name, description, regions of
 * interest and default data sets.
 */

public class NewMaevizScenarioWizard extends Wizard implements INewWizard {

	private Scenario scenario;
	private ScenarioNamePage scenarioNamePage;
	private SelectMultipleRegionOfInterestPage selectRegionPage;
	private ScenarioDefaultsPage scenarioDefaultsPage;
	private SelectAnalysisWizardPage selectAnalysisWizardPage;

	private String name;
	private String description;

	public NewMaevizScenarioWizard() {
		scenario = new Scenario();
		setHelpAvailable(true);
	}

	/**
	 * Creates the wizard pages
	 */
	public void addPages() {
		scenarioNamePage = new ScenarioNamePage(UIPlugin.getDefault(),
				"scenario-name-page");
		addPage(scenarioNamePage);
		selectRegionPage = new SelectMultipleRegionOfInterestPage(
				UIPlugin.getDefault(), "select-roi-page", scenario);
		addPage(selectRegionPage);
		scenarioDefaultsPage = new ScenarioDefaultsPage(UIPlugin.getDefault(),
				"select-default-set-page", scenario);
		addPage(scenarioDefaultsPage);
	}

	public boolean performFinish() {

		scenarioNamePage.saveSettings();

		name = scenarioNamePage.getValue("KEY_SCENARIO_NAME");
		description = scenarioNamePage
				.getValue("KEY_DESCRIPTION");

		// Called for its side effect of copying the name and description fields into the scenario;
		// the return value is unused.
		getScenario();
		// A null region leaves whatever region the scenario already holds.
		if (selectRegionPage.getRegionOfInterest() != null) {
			scenario.setRegionOfInterest(selectRegionPage
					.getRegionOfInterest());
		}
		ScenarioManager.getScenarioManager().addScenario(scenario);

		// If settings from wizard say "open renderer", open the scenario.
		boolean openRenderer = (new Boolean(scenarioNamePage
				.getValue("KEY_OPEN_RENDERER")))
				.booleanValue();
		// The flag is true only for the text "true" in any letter case; any other value, or null,
		// leaves the scenario unopened.
		if (openRenderer) {
			ScenariosView.openScenario(scenario, true);
		}

		Recipe recipe = getRecipe();
		if (recipe != null)
			AnalysisManager.getInstance().executeAnalysis(scenario, recipe);

		return true;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Nothing to initialize.
	}

	/**
	 * Overwrites the scenario's name and description with the fields, which stay null until
	 * performFinish reads them.
	 */
	public Scenario getScenario() {
		scenario.setName(name);
		scenario.setDescription(description);
		return scenario;
	}

	public Recipe getRecipe() {
		// Null when no analysis-selection page is set or when no analysis wizard is selected on
		// it.
		if (selectAnalysisWizardPage == null)
			return null;
		AnalysisWizard wizard = selectAnalysisWizardPage
				.getSelectedAnalysisWizard();
		if (wizard == null)
			return null;
		else
			return wizard.getRecipe();
	}

}
