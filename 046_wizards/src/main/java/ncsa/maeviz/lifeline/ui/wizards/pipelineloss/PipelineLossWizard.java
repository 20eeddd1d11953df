/*
 * Runs the pipeline loss analysis wizard: it adds the parameters page and then the fragilities
 * page, under the names the pages use to look each other up. On finish both pages save their
 * settings. The list returned by the parameters page's getParameters then becomes the parameters
 * of a new recipe, which is tagged with the pipeline loss analysis ID and stored on the wizard.
 */
package ncsa.maeviz.lifeline.ui.wizards.pipelineloss;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.lifeline.analyses.PipelineLoss;
import ncsa.maeviz.lifeline.ui.Activator;

import org.apache.log4j.Logger;

public class PipelineLossWizard extends AnalysisWizard {
    
    private final Logger logger = Logger.getLogger(this.getClass());
                
    private ParametersPage p;
    private SelectFragilitiesPage fp;
    
    public PipelineLossWizard(  ) {
    }

    public void addPages() {
        logger.debug("Adding pages...");
        p = new ParametersPage(Activator.getDefault(), "parameters", scenario); //$NON-NLS-1$        
        this.addPage(p);
        fp = new SelectFragilitiesPage(Activator.getDefault(), "fragilities", scenario);
        this.addPage(fp);
    }
    
    
    public boolean performFinish() {
        p.saveSettings();
        fp.saveSettings();

        ParametersPage pp 
            = (ParametersPage)this.getPage("parameters"); //$NON-NLS-1$
        Recipe recipe = new Recipe();
        recipe.setParameters(pp.getParameters());
        recipe.setAnalysisId(PipelineLoss.ID);
        setRecipe(recipe);
        
        return true;
    }    
}
