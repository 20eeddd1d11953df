/*
 * Gathers building damage inputs through one parameters page. When the wizard finishes, it turns
 * them into a Recipe for the building retrofit analysis, with "buildingDamagev4" as both the
 * desired output and the result type.
 */
package ncsa.maeviz.ui.wizards.buildingdamage;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BuildingRetrofitAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

public class BuildingDamageWizard extends AnalysisWizard {
	
	private NewParametersPageBldgDmg parametersPage;
	

	public BuildingDamageWizard()
	{
		super();
	}
	

	public void addPages()
	{
		// The page binds its fields to the inherited scenario, which must already be set at this
		// point.
		parametersPage = new NewParametersPageBldgDmg(Activator.getDefault(), "parameters", scenario);
		addPage(parametersPage);
	}
	

	public boolean performFinish()
	{
		parametersPage.saveSettings();
		
		Recipe recipe = new Recipe();
		recipe.setParameters(parametersPage.getParameters());
		recipe.setAnalysisId(BuildingRetrofitAnalysis.ID);
		recipe.setDesiredOutput("buildingDamagev4");
		recipe.setResultType("buildingDamagev4");

		setRecipe(recipe);
		
		return true;
	}
	

}
