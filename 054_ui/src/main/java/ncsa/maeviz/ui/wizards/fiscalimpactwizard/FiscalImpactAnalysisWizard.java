/*
 * Wraps a single FiscalImpactParametersPage in a wizard and, on finish, turns its parameters into
 * a Recipe for the fiscal impact analysis. The page is kept in a field that addPages sets, so
 * performFinish relies on addPages having run first.
 */
package ncsa.maeviz.ui.wizards.fiscalimpactwizard;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.FiscalImpactAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

public class FiscalImpactAnalysisWizard extends AnalysisWizard {

	private FiscalImpactParametersPage parametersPage;
	
	public void addPages() {
		parametersPage = new FiscalImpactParametersPage(Activator.getDefault(), "parameterspage", scenario);
		addPage(parametersPage);
	}

	public boolean performFinish() {
		Recipe r = new Recipe();
		r.setAnalysisId(FiscalImpactAnalysis.ID);
		r.setParameters(parametersPage.getParameters());
		r.setDesiredOutput("buildingFiscalImpactResults");
		r.setResultType("buildingFiscalImpactResults");
		setRecipe(r);
		return true;
	}
	
}
