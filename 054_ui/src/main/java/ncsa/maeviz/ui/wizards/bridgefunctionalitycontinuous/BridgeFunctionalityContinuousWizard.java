/*
 * Builds the continuous bridge functionality wizard around a single parameters page. On finish it
 * copies that page's parameters into a Recipe tagged with the continuous analysis id and output
 * type, and stores the recipe via setRecipe.
 */
package ncsa.maeviz.ui.wizards.bridgefunctionalitycontinuous;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BridgeFunctionalityContinuous;
import ncsa.maeviz.ui.osgi.Activator;

public class BridgeFunctionalityContinuousWizard extends AnalysisWizard {

	@Override
	public void addPages() {
		addPage( new ParametersPageBridgeFuncContinuous(
				Activator.getDefault(), "parameters", scenario) );
	}

	@Override
	public boolean performFinish() {
		// Relies on addPages having registered this page under the name "parameters".
		ParametersPageBridgeFuncContinuous page = (ParametersPageBridgeFuncContinuous)getPage("parameters");
		Recipe recipe = new Recipe();
		recipe.setParameters( page.getParameters() );
		recipe.setAnalysisId( BridgeFunctionalityContinuous.ID );
		recipe.setDesiredOutput("bridgeFunctionalityContinuous");
		recipe.setResultType("bridgeFunctionalityContinuous");
		setRecipe(recipe);
		return true;
	}

	@Override
	public String getHelpContextId() {
		// Reuses the help context id of the non-continuous bridge functionality wizard.
		return "ncsa.maeviz.ui.bridge_func";
	}
}
