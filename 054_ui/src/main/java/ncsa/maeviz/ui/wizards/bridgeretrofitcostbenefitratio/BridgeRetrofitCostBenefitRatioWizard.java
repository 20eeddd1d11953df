/*
 * Runs the bridge retrofit cost-benefit ratio analysis from a single parameters page. On finish it
 * copies that page's parameters into a new recipe tied to the analysis ID. The recipe uses
 * bridgeRetrofitCostBenefitResult as both its desired output and its result type, and is handed to
 * the base wizard.
 */
package ncsa.maeviz.ui.wizards.bridgeretrofitcostbenefitratio;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BridgeRetrofitCostBenefitRatioAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

public class BridgeRetrofitCostBenefitRatioWizard extends AnalysisWizard {

    @Override
    public void addPages() {
        addPage( new ParametersPageBridgeCostBenefit( Activator.getDefault(), "parameters", scenario ) );
    }

    @Override
    public boolean performFinish() {
        // The name "parameters" must match the page name given in addPages.
        ParametersPageBridgeCostBenefit parametersPage = (ParametersPageBridgeCostBenefit)getPage( "parameters" );
        Recipe recipe = new Recipe();
        recipe.setParameters( parametersPage.getParameters() );
        recipe.setAnalysisId( BridgeRetrofitCostBenefitRatioAnalysis.ID );
        recipe.setDesiredOutput( "bridgeRetrofitCostBenefitResult" );
        recipe.setResultType( "bridgeRetrofitCostBenefitResult" );
        setRecipe( recipe );
        return true;
    }

    public String getHelpContextId() {
        return ParametersPageBridgeCostBenefit.HELP_CONTEXT_ID;
    }
}
