/*
 * Wizard for the building non-structural content damage analysis. It shows one parameters page,
 * and on finish builds a Recipe from that page's parameters and hands it to the base wizard
 * through setRecipe.
 */
package ncsa.maeviz.ui.wizards.buildingnscontentdamage;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BuildingNSContentDamage;
import ncsa.maeviz.ui.osgi.Activator;

public class BuildingNSContentDamageWizard extends AnalysisWizard {

	@Override
	public void addPages() {
		addPage(new ParametersPage(Activator.getDefault(),
				"parameters", scenario));
	}

	@Override
	public boolean performFinish() {
		// The cast holds because addPages registered this page under the name "parameters".
		ParametersPage parametersPage = (ParametersPage) getPage("parameters");
		Recipe recipe = new Recipe();
		recipe.setParameters(parametersPage.getParameters());
		recipe.setAnalysisId(BuildingNSContentDamage.ID);
		// The desired output and the result type are set to the same type id.
		recipe.setDesiredOutput("buildingNSContentDamageV4");
		recipe.setResultType("buildingNSContentDamageV4");

		setRecipe(recipe);
		return true;
	}

}
