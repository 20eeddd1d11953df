/*
 * Builds the bridge repair cost wizard from one parameters page. performFinish packs that page's
 * parameters into a Recipe tagged with the repair cost analysis id and a "bridgeRepairCostResults"
 * output and result type, then passes it to setRecipe.
 */
package ncsa.maeviz.ui.wizards.bridgerepaircost;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BridgeRepairCost;
import ncsa.maeviz.ui.osgi.Activator;

public class BridgeRepairCostWizard extends AnalysisWizard {

	public void addPages() {
		addPage(new ParametersPageBridgeRepairCost(Activator.getDefault(),
				"parameters", scenario));
	}

	public boolean performFinish() {
		// Looks the page up by the name set in addPages.
		ParametersPageBridgeRepairCost page = (ParametersPageBridgeRepairCost) getPage("parameters");
		Recipe recipe = new Recipe();
		recipe.setParameters(page.getParameters());
		recipe.setAnalysisId(BridgeRepairCost.ID);
		recipe.setDesiredOutput("bridgeRepairCostResults");
		recipe.setResultType("bridgeRepairCostResults");
		setRecipe(recipe);
		return true;
	}

	@Override
	public String getHelpContextId() {
		return "ncsa.maeviz.ui.bridge_repair";
	}
}
