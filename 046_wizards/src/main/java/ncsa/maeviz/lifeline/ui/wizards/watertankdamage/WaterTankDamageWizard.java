package ncsa.maeviz.lifeline.ui.wizards.watertankdamage;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.lifeline.analyses.WaterTankDamage;
import ncsa.maeviz.lifeline.ui.Activator;

import org.apache.log4j.Logger;

/**
 * Wizard used to run a fragility-based water tank structural damage analysis.
 */
public class WaterTankDamageWizard extends AnalysisWizard {

    private final Logger logger = Logger.getLogger(getClass());

    // the wizard page
    private ParametersPage parametersPage;
    
    /**
     * Called when the user starts the wizard.
     */
    public void addPages() {
        logger.debug("Adding pages...");

        // add the parameters page to the wizard
        parametersPage = new ParametersPage(Activator.getDefault(),
                "parameters", scenario);
        addPage(parametersPage);
    }

    /**
     * Called when the user press the Finish button.  The wizard creates
     * a recipe here.
     * @return an indication if the recipe was created.
     */
    public boolean performFinish() {
        // Settings are saved before the recipe is built.
        parametersPage.saveSettings();
        
        // get the parameters page
        ParametersPage page = (ParametersPage)getPage("parameters");
        
        Recipe recipe = new Recipe();
        recipe.setParameters(page.getParameters());
        // The ID ties this recipe to the WaterTankDamage analysis.
        recipe.setAnalysisId(WaterTankDamage.ID);
        setRecipe(recipe);
        // Always reports success; the recipe is set regardless of which parameters are filled.
        return true;
    }
}
