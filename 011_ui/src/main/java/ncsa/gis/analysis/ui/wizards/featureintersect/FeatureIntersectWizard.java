/*
 * Wizard with a single parameters page that, on finish, turns the page's dataset selections into a
 * Recipe tagged with FeatureIntersect.ID and passes it to the base wizard through setRecipe.
 */
package ncsa.gis.analysis.ui.wizards.featureintersect;

import ncsa.gis.analysis.analyses.FeatureIntersect;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;

import org.apache.log4j.Logger;

public class FeatureIntersectWizard extends AnalysisWizard {
    private final Logger logger = Logger.getLogger(this.getClass());
    
    @Override
    public void addPages() {
        addPage( new ParametersPage(Activator.getDefault(), "parameters", scenario) );
    }
    
    @Override
    public boolean performFinish() {
        // getPage finds the page by the name given in addPages, so both strings must stay
        // "parameters"; a mismatch leaves page null.
        BaseParametersPage page = (BaseParametersPage) getPage("parameters");
        Recipe recipe = new Recipe();
        recipe.setParameters(page.getParameters());
        recipe.setAnalysisId( FeatureIntersect.ID );
        setRecipe(recipe);
        
        // Returning true lets the dialog close.
        return true;
    }
}
