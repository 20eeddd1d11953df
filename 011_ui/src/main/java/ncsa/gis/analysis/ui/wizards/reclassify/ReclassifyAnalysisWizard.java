/*
 * Runs the reclassify setup as a one-page wizard. performFinish builds a recipe from the
 * parameters page's values, tags it with the reclassify analysis id and stores it with setRecipe.
 */
package ncsa.gis.analysis.ui.wizards.reclassify;

import ncsa.gis.analysis.analyses.ReclassifyAnalysis;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;

import org.apache.log4j.Logger;

/**
 * Wizard to set up data and perform reclassification of a feature dataset
 * using a mapping dataset.
 */
public class ReclassifyAnalysisWizard extends AnalysisWizard {

	private final Logger logger = Logger.getLogger(this.getClass());

	public void addPages() {
		addPage(new ParametersPage(Activator.getDefault(), "parameters", scenario));
	}

	@Override
	public boolean performFinish() {

		// The lookup name must match the one given in addPages, or getPage finds no page.
		ParametersPage page = ((ParametersPage) this.getPage("parameters"));
		Recipe recipe = new Recipe();
		recipe.setParameters(page.getParameters());
		recipe.setAnalysisId(ReclassifyAnalysis.ID);

		setRecipe(recipe);

		return true;
	}
}
