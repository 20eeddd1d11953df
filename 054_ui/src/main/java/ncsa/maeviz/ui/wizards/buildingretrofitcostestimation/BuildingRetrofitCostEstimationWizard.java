/*
 * Builds a one-page wizard whose finish step packs the page's parameters into a Recipe for the
 * building retrofit cost estimation analysis. The page is added under the name "parameters", and
 * performFinish looks it up by that same name, so the two strings must match.
 */
package ncsa.maeviz.ui.wizards.buildingretrofitcostestimation;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BuildingRetrofitCostEstimationAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

public class BuildingRetrofitCostEstimationWizard extends AnalysisWizard {
    
    public void addPages() {
        addPage(new ParametersPage(Activator.getDefault(), "parameters", scenario));
    }

    public boolean performFinish() {
        // The cast holds because addPages registers a ParametersPage under this name.
        ParametersPage page = (ParametersPage)getPage("parameters");
        Recipe r = new Recipe();
        r.setParameters(page.getParameters());
        r.setAnalysisId(BuildingRetrofitCostEstimationAnalysis.ID);
        r.setDesiredOutput("buildingRetrofitCostEstimationResult");
        r.setResultType("buildingRetrofitCostEstimationResult");
        setRecipe(r);
        return true;
    }

}
