/*
 * Turns the bridge functionality parameters page into a Recipe. addPages registers the page as
 * "parameters", and performFinish reads it back by that name, tags the recipe with the analysis id
 * and output type, and stores it via setRecipe.
 */
package ncsa.maeviz.ui.wizards.bridgefunctionality;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BridgeFunctionality;
import ncsa.maeviz.ui.osgi.Activator;

public class BridgeFunctionalityWizard extends AnalysisWizard {

	@Override
	public void addPages() {
		addPage( new ParametersPageBridgeFunc(
				Activator.getDefault(), "parameters", scenario) );
	}

	@Override
	public boolean performFinish() {
		ParametersPageBridgeFunc page = (ParametersPageBridgeFunc)getPage("parameters");
		Recipe recipe = new Recipe();
		recipe.setParameters( page.getParameters() );
		recipe.setAnalysisId( BridgeFunctionality.ID );
		recipe.setDesiredOutput("bridgeFunctionality");
		recipe.setResultType("bridgeFunctionality");
		setRecipe(recipe);
		// Returns true unconditionally; no validation happens here.
		return true;
	}

	@Override
	public String getHelpContextId() {
		return "ncsa.maeviz.ui.bridge_func";
	}
}
