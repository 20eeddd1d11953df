/*
 * Shows a single parameters page and, on finish, packs that page's parameters into a Recipe tagged
 * with the BuildingEconomicLoss analysis ID.
 */
package ncsa.maeviz.ui.wizards.buildingeconomicloss;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BuildingEconomicLoss;
import ncsa.maeviz.ui.osgi.Activator;

/**
 * Wizard for the building economic loss analysis.
 */
public class BuildingEconomicLossWizard
    extends AnalysisWizard
{
    public void addPages()
    {
        ParametersPage paramPage = new ParametersPage( Activator.getDefault(), "parameters", scenario );
        addPage( paramPage );
    }

    public boolean performFinish()
    {
        // The lookup name must match the page name given in addPages.
        ParametersPage paramPage = (ParametersPage) getPage( "parameters" );
        Recipe recipe = new Recipe();
        recipe.setParameters( paramPage.getParameters() );
        recipe.setAnalysisId( BuildingEconomicLoss.ID );
        setRecipe( recipe );
        return true;
    }
}
