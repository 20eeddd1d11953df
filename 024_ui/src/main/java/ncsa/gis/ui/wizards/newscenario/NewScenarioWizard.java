/*
 * Builds a new scenario through three pages: name, region of interest and default set. The region
 * and defaults pages are given the same Scenario instance and write to it directly. On Finish, the
 * name page values are copied onto that scenario and the scenario is added to the scenario
 * manager. It is then optionally opened in the scenarios view, and an analysis runs if a recipe is
 * available.
 */
package ncsa.gis.ui.wizards.newscenario;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.views.ScenariosView;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.gis.ui.wizards.executeanalysis.SelectAnalysisWizardPage;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that creates a new scenario.
 */
public class NewScenarioWizard extends Wizard implements INewWizard {
   private final Logger logger = Logger.getLogger(this.getClass());
	
	// Names of a wizard pages
	public static final String NAME_SCENARIO_NAME_PAGE = "scenario-name-page";
	/**
	 * The name page and the defaults page look up pages by these names to decide navigation, so
	 * they must match the names passed to addPages.
	 */
	public static final String NAME_SELECT_ROI_PAGE = "select-roi-page";
	public static final String NAME_SELECT_DEFAULT_SET_PAGE = "select-default-set-page";
	
	/* 
	 * To create a new scenario, we need scenario name and region
	 */
	private Scenario scenario;

	// pages
	private ScenarioNamePage scenarioNamePage;
	private SelectRegionOfInterestPage selectRegionPage; 
   private ScenarioDefaultsPage scenarioDefaultsPage;
   private SelectAnalysisWizardPage selectAnalysisWizardPage;

	/**
	 * These two fields are filled from the name page in performFinish and copied onto the scenario
	 * by getScenario.
	 */
	private String name;
	private String description;
	
	public NewScenarioWizard() {
		super();
		// The scenario is created up front so the region and defaults pages can fill this same
		// instance before Finish.
		scenario = new Scenario();
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
	   setHelpAvailable(true);
      
		scenarioNamePage = new ScenarioNamePage(UIPlugin.getDefault(), NAME_SCENARIO_NAME_PAGE);
		addPage(scenarioNamePage);
		
		selectRegionPage = new SelectRegionOfInterestPage(UIPlugin.getDefault(), NAME_SELECT_ROI_PAGE, scenario);
		addPage(selectRegionPage);
		
		scenarioDefaultsPage = new ScenarioDefaultsPage(UIPlugin.getDefault(), NAME_SELECT_DEFAULT_SET_PAGE, scenario);
		addPage(scenarioDefaultsPage);
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. 
	 */	
	public boolean performFinish() {
		scenarioNamePage.saveSettings();
       
		name = scenarioNamePage.getValue(ScenarioNamePage.KEY_NAME);
		description = scenarioNamePage.getValue(ScenarioNamePage.KEY_DESCRIPTION);		
		
		// Called only for its side effect of copying name and description onto the scenario, so it
		// must come after the two getValue calls above.
		getScenario();
		// The region is replaced only when the page produced one; otherwise the scenario keeps
		// what the defaults page set, such as the empty region of interest it creates when the
		// checkbox is off.
		if(selectRegionPage.getRegionOfInterest() != null) {
			scenario.setRegionOfInterest(selectRegionPage.getRegionOfInterest());
		}
		
		//Add scenario to the default manager
		ScenarioManager.getScenarioManager().addScenario(scenario);
		
		//Open the renderer view if specified
		if(Boolean.parseBoolean(scenarioNamePage.getValue(ScenarioNamePage.KEY_OPEN_RENDERER))) {
			// Opening happens only after the scenario has been added to the manager.
			ScenariosView.openScenario(scenario, true);
		}

		Recipe recipe = getRecipe();
		if(recipe!= null) {
		   AnalysisManager.getInstance().executeAnalysis(scenario, recipe);
		}
		

		return true;
	}
	
	public void init(
		IWorkbench workbench,
		IStructuredSelection selection) {

	}
	
	/**
	 * Each call overwrites the scenario's name and description with the fields, which stay null
	 * until performFinish has read them.
	 */
	public Scenario getScenario() {
		scenario.setName(name);
		scenario.setDescription(description);
		return scenario;
	}
   
   public Recipe getRecipe() {
 	  // Without an analysis selection page there is no recipe, and performFinish then skips
 	  // running an analysis.
 	  if(selectAnalysisWizardPage == null) {
 		  return null;
 	  }
      AnalysisWizard wizard = selectAnalysisWizardPage.getSelectedAnalysisWizard(); 
      if(wizard == null) {
         return null;
      }

      return wizard.getRecipe();
   }
}
