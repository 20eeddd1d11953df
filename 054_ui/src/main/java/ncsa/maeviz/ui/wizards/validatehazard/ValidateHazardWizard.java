/*
 * Wizard with one hazard-validation parameter page; on finish it packs that page's parameters and
 * the ValidateHazard id into a recipe set on the wizard.
 */
package ncsa.maeviz.ui.wizards.validatehazard;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.ValidateHazard;
import ncsa.maeviz.ui.osgi.Activator;

public class ValidateHazardWizard extends AnalysisWizard {

	/**
	 * Held so performFinish reads the page that addPages added.
	 */
	private ParametersPage parametersPage;

	@Override
	public void addPages() {
		parametersPage = new ParametersPage(Activator.getDefault(),
				"parameters", scenario);
		addPage(parametersPage);
	}

	@Override
	public boolean performFinish() {
		Recipe recipe = new Recipe();
		recipe.setAnalysisId(ValidateHazard.ID);
		recipe.setParameters(parametersPage.getParameters());
		setRecipe(recipe);
		return true;
	}

}
