package ncsa.gis.ui.wizards.newscenario;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.wizards.NamedPageWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that edits an existing scenario in place, changing its name, description and default set
 * key.
 */
public class EditScenarioWizard extends NamedPageWizard implements INewWizard {
    @SuppressWarnings("unused")
    private final Logger logger = Logger.getLogger(this.getClass());
    
    private Scenario scenario;
    
    private ScenarioNamePage scenarioNamePage;
    
    public EditScenarioWizard(Scenario _scenario) {
        super();
        scenario = _scenario;
    }
    
    /**
     * Adding the page to the wizard.
     */
    public void addPages() {
      scenarioNamePage = new ScenarioNamePage(UIPlugin.getDefault(), scenario);
      scenarioNamePage.setShowDefaultSet(true);
      addPage(scenarioNamePage);
    }
    
    /**
     * This method is called when 'Finish' button is pressed in
     * the wizard.
     */
    public boolean performFinish() {
    	boolean renamed = false;
    	
    	scenarioNamePage.saveSettings();
    	
    	String name = scenarioNamePage.getValue(ScenarioNamePage.KEY_NAME);
    	String description = scenarioNamePage.getValue(ScenarioNamePage.KEY_DESCRIPTION);
    	String defaultsName = scenarioNamePage.getValue(ScenarioNamePage.KEY_DEFAULTS);
    	
    	// Read the old name before setName overwrites it; it is the only way to find the manager's
    	// entry that is still stored under the old key.
    	String oldName = scenario.getName();
    	if(oldName.equals(name)) {
    		name = oldName;
    	} else {
    		renamed = true;
    	}
    	scenario.setName(name);
    	scenario.setDescription(description);
    	scenario.setDefaultSetKey(defaultsName);
    	
    	//If the name of the scenario has changed the entry under the old
    	//name is removed since the key is now different.
    	if(renamed) {
    		ScenarioManager.getScenarioManager().removeScenario(oldName);
    	}
    	
        return true;
    }
    
	/**
	 * Nothing is taken from the workbench or the selection; the scenario to edit comes in through
	 * the constructor.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {}
}
