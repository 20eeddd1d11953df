/*
 * Wizard with a single parameters page that, on finish, builds a Recipe from the page's boundary
 * and input parameters, tags it with FeatureOverlap.ID and hands it to the base wizard through
 * setRecipe.
 */
package ncsa.gis.analysis.ui.wizards.featureintersection;

import ncsa.gis.analysis.analyses.FeatureOverlap;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;

import org.apache.log4j.Logger;

public class FeatureIntersectionWizard extends AnalysisWizard {
    private final Logger logger = Logger.getLogger(this.getClass());
    
    @Override
    public void addPages() {
        addPage( new ParametersPage(Activator.getDefault(), "parameters", scenario) );
    }
    
    @Override
    public boolean performFinish() {
        // The name must match the one given in addPages, or getPage returns null.
        BaseParametersPage page = (BaseParametersPage) getPage("parameters");
        Recipe recipe = new Recipe();
        recipe.setParameters(page.getParameters());
        recipe.setAnalysisId( FeatureOverlap.ID );
        setRecipe(recipe);
        
        return true;
    }
}
