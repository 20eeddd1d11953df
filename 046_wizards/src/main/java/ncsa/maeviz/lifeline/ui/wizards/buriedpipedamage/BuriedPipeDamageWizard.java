/*
 * Runs a one-page wizard for the buried pipe damage analysis: addPages registers a ParametersPage
 * named "parameters", and performFinish fetches that page by name and wraps its parameters in a
 * Recipe tagged with BuriedPipeDamage.ID.
 */
package ncsa.maeviz.lifeline.ui.wizards.buriedpipedamage;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.lifeline.analyses.BuriedPipeDamage;
import ncsa.maeviz.lifeline.ui.Activator;

public class BuriedPipeDamageWizard extends AnalysisWizard {

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    @Override
    public void addPages() {
        ParametersPage parametersPage = new ParametersPage(Activator.getDefault(), "parameters",
                this.scenario);
        addPage(parametersPage);
    }

    @Override
    public boolean performFinish() {
        // The name must match the one given in addPages, because JFace getPage returns null for an
        // unknown page name.
        ParametersPage parametersPage = (ParametersPage) getPage("parameters");
        // Create the recipe
        Recipe r = new Recipe();
        r.setParameters(parametersPage.getParameters());
        r.setAnalysisId(BuriedPipeDamage.ID);
        setRecipe(r);

        return true;
    }

}
