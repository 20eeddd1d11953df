/*
 * Analysis wizard with a parameters page and a retrofit selection page that uses the by-field
 * table. On finish it gathers parameters from both pages, in the order they were added, into a
 * recipe for BuildingRetrofitAnalysis that asks for building damage output.
 */
package ncsa.maeviz.ui.wizards.buildingretrofitbyfield;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BuildingRetrofitAnalysis;
import ncsa.maeviz.ui.osgi.Activator;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitSelectionPage;

/**
 *	This is a wizard for the building retrofit process. 
 */
public class BuildingRetrofitCostByFieldWizard 	extends AnalysisWizard{
	
	/**
	 * Holds the pages in the order they were added; performFinish walks this list to build the
	 * parameters.
	 */
	protected List<NewBaseParametersPage> parametersPages = new LinkedList<NewBaseParametersPage>(); 

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		NewParametersPage page = new NewParametersPage(Activator.getDefault(), "parameters", scenario);
		parametersPages.add(page);
		addPage(page);

		RetrofitSelectionPage selectionPage = new RetrofitSelectionPage(Activator.getDefault(), "selection", scenario, new BuildingRetrofitByFieldTable(false));
				
		parametersPages.add(selectionPage);
		addPage(selectionPage);
	}

	@Override
	public void dispose(){
		super.dispose();
		// After dispose the list is null, so performFinish must not be called afterwards.
		parametersPages.clear();
		parametersPages = null;

	}

	/* 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		List<AnalysisParameter> params = new LinkedList<AnalysisParameter>();
		
		for(NewBaseParametersPage page : parametersPages){
			// Settings are saved before each page's parameters are read, and the results are
			// appended page by page.
			page.saveSettings();
			params.addAll(page.getParameters());
		}
		
		Recipe recipe = new Recipe();
	
		recipe.setParameters(params);
		recipe.setAnalysisId(BuildingRetrofitAnalysis.ID);
		// The desired output and the result type both use the same building damage type id.
		recipe.setDesiredOutput("buildingDamagev4");
		recipe.setResultType("buildingDamagev4");
		
		setRecipe(recipe);

		return true;
	}		
}
