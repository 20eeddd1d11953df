/*
 * Runs the two-page electrical loss wizard: a ParametersPage named "parameters" followed by a
 * SelectFragilitiesPage named "fragilities". The pages reach each other through
 * getWizard().getPage with these names. On finish, both pages save their settings, and then the
 * parameters page's parameters become a Recipe for ElectricalLoss.ID.
 */
package ncsa.maeviz.lifeline.ui.wizards.electricalloss;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.lifeline.analyses.ElectricalLoss;
import ncsa.maeviz.lifeline.ui.Activator;

import org.apache.log4j.Logger;

public class ElectricalLossWizard extends AnalysisWizard {


	private final Logger logger = Logger.getLogger(this.getClass());


	private ParametersPage parametersPage;
    private SelectFragilitiesPage fragilitiesPage;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		logger.debug("Adding pages...");

		parametersPage = new ParametersPage(Activator.getDefault(), "parameters",
				this.scenario);
		addPage(parametersPage);
		fragilitiesPage = new SelectFragilitiesPage(Activator.getDefault(), "fragilities", scenario);
		addPage(fragilitiesPage);

	}

	public boolean performFinish() {
		//save Page
		parametersPage.saveSettings();
        fragilitiesPage.saveSettings();

		// This local variable shadows the field but holds the same page object, because it is
		// fetched by the name that addPages gave it.
		ParametersPage parametersPage = (ParametersPage) getPage("parameters");
		// Create the recipe
		Recipe recipe = new Recipe();
		recipe.setParameters(parametersPage.getParameters());
		recipe.setAnalysisId(ElectricalLoss.ID);
		setRecipe(recipe);

		return true;
	}

}
