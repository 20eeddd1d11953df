/*
 * Runs the building cost-benefit analysis through two pages. The parameters page chooses the
 * result name and the pre- and post-retrofit loss datasets. The field selection page lists the
 * numeric fields of the chosen dataset. performFinish joins both pages' parameters, the parameters
 * page first, into one recipe.
 */
package ncsa.maeviz.ui.wizards.buildingcostbenefitwizard;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BuildingCostBenefitAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

public class BuildingCostBenefitWizard extends AnalysisWizard {

    /**
     * Both pages are kept in fields so that performFinish reads them directly, without a lookup by
     * name.
     */
    CostBenefitParametersPage parametersPage;
    SelectFieldsPage selectFieldsPage;

    public BuildingCostBenefitWizard() {
        super();
    }

    @Override
	public void addPages() {
        // The name "parameters" is what SelectFieldsPage uses to find this page, so the two
        // strings have to stay in step.
        parametersPage =
            new CostBenefitParametersPage(Activator.getDefault(),
                "parameters", scenario); //$NON-NLS-1$
		addPage(parametersPage);

		selectFieldsPage = new SelectFieldsPage(Activator.getDefault(), "fieldselection", scenario);
		addPage(selectFieldsPage);
	}

    @Override
	public boolean performFinish() {
		Recipe recipe = new Recipe();
        // Parameters are appended in page order, so the result name and the datasets come before
        // "fieldlist".
        List params = new LinkedList();
        params.addAll(parametersPage.getParameters());
        params.addAll(selectFieldsPage.getParameters());
        recipe.setParameters(params);
        recipe.setAnalysisId(BuildingCostBenefitAnalysis.ID);
		setRecipe(recipe);

		return true;
	}
}
