/*
 * An analysis wizard with one parameters page registered under the name "parameterspage". On
 * finish it builds a recipe with the liquefaction analysis id and that page's parameters, passes
 * it to the wizard and returns true.
 */
package ncsa.maeviz.ui.wizards.hazusBuildingLiquefactionWizard;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.HAZUSBuildingLiquefactionAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

public class HAZUSBuildingLiquefactionWizard extends AnalysisWizard {
	
	public HAZUSBuildingLiquefactionWizard() {
	}
	
	public void addPages() {
		addPage(new ParametersPage(Activator.getDefault(),"parameterspage", scenario));
	}

	public boolean performFinish() { 

		Recipe r = new Recipe();
		r.setAnalysisId(HAZUSBuildingLiquefactionAnalysis.ID);

		// The lookup name must match the one given in addPages.
		ParametersPage page = (ParametersPage)getPage("parameterspage" );		
		r.setParameters(page.getParameters());
		
		setRecipe( r);
		
		return true; 
	}
	
	

}
