/*
 * Builds a one-page wizard that gathers the liquefaction analysis parameters and, on finish, packs
 * them with the analysis id into a recipe stored on the wizard.
 */
package ncsa.maeviz.ui.wizards.rixbuildingliquefactionwizard;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.RixBuildingLiquefactionAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

/**
 * 
 *         The rixbuildingliquefactionwizard is a window for the running of the
 *         rixbuildingliquefaction
 */
public class RixBuildingLiquefactionWizard extends AnalysisWizard {

	public void addPages() {
		addPage(new ParametersPage(Activator.getDefault(), "parameterspage",
				scenario));
	}

	public boolean performFinish() {
		Recipe recipe = new Recipe();
		// The lookup id must match the "parameterspage" id given in addPages.
		recipe
				.setParameters(((ParametersPage) getPage("parameterspage"))
						.getParameters());
		recipe.setAnalysisId(RixBuildingLiquefactionAnalysis.ID);
		setRecipe(recipe);
		return true;
	}

}
