/*
 * Collects the benefit/cost ratio inputs on a single page and, on finish, packages them into a
 * recipe tagged with the analysis id.
 */
package ncsa.maeviz.ui.wizards.buildingretrofitcostbenefitratio;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BuildingRetrofitCostBenefitRatioAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

public class BuildingRetrofitCostBenefitRatioWizard extends AnalysisWizard {

	public BuildingRetrofitCostBenefitRatioWizard() {
	}

	@Override
	public void addPages() {
		addPage(new ParametersPage(Activator.getDefault(), "parameters", scenario));
	}

	/**
	 * Always returns true; the page is fetched by the same "parameters" name used in addPages, and
	 * its getParameters result becomes the recipe's parameters.
	 */
	@Override
	public boolean performFinish() {
		ParametersPage parametersPage = (ParametersPage)getPage("parameters");
		Recipe recipe = new Recipe();
		recipe.setParameters(parametersPage.getParameters());
		recipe.setAnalysisId(BuildingRetrofitCostBenefitRatioAnalysis.ID);
		setRecipe(recipe);
		return true;
	}
}
