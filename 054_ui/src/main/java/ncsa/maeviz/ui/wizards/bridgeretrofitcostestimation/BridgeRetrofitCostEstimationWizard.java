/*
 * Builds the run recipe for the bridge retrofit cost estimation analysis from a single page:
 * addPages registers that page under the name "parameters", and performFinish later fetches it by
 * that same name, copies its parameters into a new Recipe, and hands the recipe to the base wizard
 * through setRecipe.
 */
package ncsa.maeviz.ui.wizards.bridgeretrofitcostestimation;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BridgeRetrofitCostEstimationAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

public class BridgeRetrofitCostEstimationWizard extends AnalysisWizard {

    public BridgeRetrofitCostEstimationWizard() {
        super();
    }

    @Override
	public void addPages() {
		addPage(new ParametersPageBridgeCostEstimation(
				Activator.getDefault(), "parameters", scenario));
	}

    @Override
	public boolean performFinish() {
        ParametersPageBridgeCostEstimation page =
                (ParametersPageBridgeCostEstimation) getPage("parameters");
        Recipe recipe = new Recipe();
        recipe.setParameters(page.getParameters());
        recipe.setAnalysisId(BridgeRetrofitCostEstimationAnalysis.ID);
        // Desired output and result type use the same identifier string.
        recipe.setDesiredOutput("bridgeRetrofitCostEstimationResult");
        recipe.setResultType("bridgeRetrofitCostEstimationResult");
        setRecipe(recipe);
		return true;
	}

    @Override
    public String getHelpContextId() {
        // Returns the page's help id, so the wizard and its page open the same help topic.
        return ParametersPageBridgeCostEstimation.HELP_CONTEXT_ID;
    }
}
