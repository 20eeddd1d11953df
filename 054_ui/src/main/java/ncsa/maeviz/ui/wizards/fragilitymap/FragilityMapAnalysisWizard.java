/*
 * Runs a one-page wizard that turns the fragility map page's parameters into a Recipe for the
 * fragility mapping analysis. Unlike the other wizards shown, it sets no desired output or result
 * type. The page is looked up by the name "parameters", which must match the name used in
 * addPages.
 */
package ncsa.maeviz.ui.wizards.fragilitymap;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.FragilityMappingAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

import org.apache.log4j.Logger;

public class FragilityMapAnalysisWizard extends AnalysisWizard {
    
    private final Logger logger = Logger.getLogger(getClass());
    
    public void addPages() {
        logger.debug("Adding pages...");
        addPage(new ParametersPage(Activator.getDefault(), "parameters", scenario));
    }

    public boolean performFinish() {
        // The cast holds because addPages adds a ParametersPage under this exact name.
        ParametersPage page = (ParametersPage)getPage("parameters");
        Recipe r = new Recipe();
        r.setParameters(page.getParameters());
        r.setAnalysisId(FragilityMappingAnalysis.ID);
        setRecipe(r);
        return true;
    }

}
