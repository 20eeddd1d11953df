/*
 * Wizard with one parameters page whose finish step packs that page's parameters into a Recipe
 * tagged with ValidateAttenuation.ID and hands it to the base wizard; finishing always returns
 * true.
 */
package ncsa.maeviz.hazard.ui.wizards.validateattenuation;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.hazard.analyses.ValidateAttenuation;
import ncsa.maeviz.hazard.ui.osgi.Activator;

public class ValidateAttenuationWizard extends AnalysisWizard {
	ParametersPage parametersPage;

	public void addPages() {
		parametersPage = new ParametersPage(Activator.getDefault(), "parameters", this.scenario);
		addPage(parametersPage);
	}

	public boolean performFinish() {
		Recipe recipe = new Recipe();
		recipe.setParameters(parametersPage.getParameters());

		recipe.setAnalysisId(ValidateAttenuation.ID);
		setRecipe(recipe);
		return true;
	}
}
