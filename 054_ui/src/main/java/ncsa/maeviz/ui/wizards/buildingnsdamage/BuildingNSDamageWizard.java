/*
 * Wizard for the building non-structural damage analysis. On finish it builds a Recipe holding the
 * parameters page's parameters and the analysis id, then passes it on through setRecipe.
 */
package ncsa.maeviz.ui.wizards.buildingnsdamage;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BuildingNSDamage;
import ncsa.maeviz.ui.osgi.Activator;

public class BuildingNSDamageWizard extends AnalysisWizard {

	@Override
	public void addPages() {
		addPage(new ParametersPage(Activator.getDefault(),
				"parameters", scenario));
	}

	@Override
	public boolean performFinish() {
		// The lookup by name works because addPages registered the page as "parameters".
		ParametersPage parametersPage = (ParametersPage) getPage("parameters");
		
		Recipe recipe = new Recipe();
		recipe.setParameters(parametersPage.getParameters());
		recipe.setAnalysisId(BuildingNSDamage.ID);
	
		setRecipe(recipe);
		return true;
	}

}
