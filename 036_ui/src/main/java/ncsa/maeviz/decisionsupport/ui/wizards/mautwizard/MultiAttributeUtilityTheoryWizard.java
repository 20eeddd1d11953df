/*
 * Defines a four-page wizard that gathers inputs for the multi-attribute utility theory analysis
 * and packs them into a Recipe. addPages creates the dataset page, the decision parameters page,
 * the attribute selection page and the conversion page in that order. performFinish reads all four
 * pages, so addPages must have run before it. The resulting parameter list keeps page order, with
 * the selected attributes as one entry between the dataset values and the decision values.
 */
package ncsa.maeviz.decisionsupport.ui.wizards.mautwizard;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.decisionsupport.analyses.MultiAttributeUtilityTheoryAnalysis;
import ncsa.maeviz.decisionsupport.ui.osgi.Activator;
import ncsa.maeviz.decisionsupport.ui.wizards.DecisionParametersPage;
import ncsa.maeviz.decisionsupport.ui.wizards.DecisionVariableConversionPage;
import ncsa.maeviz.decisionsupport.ui.wizards.SelectDecisionAttributesPage;

public class MultiAttributeUtilityTheoryWizard extends AnalysisWizard {

	
	private ParametersPage parametersPage;
	private DecisionParametersPage decisionParameters;
	private SelectDecisionAttributesPage selectAttributes;
	private DecisionVariableConversionPage conversionPage;
		
	/**
	 * The null checks mean a repeated call adds no duplicate pages; the order of addPage calls is
	 * the order the pages are shown.
	 */
	public void addPages() {


		if (parametersPage == null) {
			parametersPage = new ParametersPage(Activator.getDefault(),
					"parameterspage", scenario);
			addPage(parametersPage);
		}

		// preparation for decision selection and weight input
		if (decisionParameters == null) {
			decisionParameters = new DecisionParametersPage(Activator
					.getDefault(), "decisionparameters", scenario);
			addPage(decisionParameters);
		}

		// select attributes to be included
		if (selectAttributes == null) {
			selectAttributes = new SelectDecisionAttributesPage(Activator
					.getDefault(), "attributes");
			addPage(selectAttributes);
		}
		
		// convert decision parameters to utilities
		// to convert parameters which are not utilities, utility functions need to be provided
		if (conversionPage == null) {
			conversionPage = new DecisionVariableConversionPage(Activator
					.getDefault(), "conversionpage", scenario);
			addPage(conversionPage);
		}		
		
		
	}

	
	/**
	 * Always returns true, so finishing is never refused here; the recipe is handed to the base
	 * wizard through setRecipe.
	 */
	public boolean performFinish() {
		Recipe recipe = new Recipe();

		recipe.setAnalysisId(MultiAttributeUtilityTheoryAnalysis.ID);
		// Values are added to this new list rather than to the list getParameters returned.
		List parameters = new LinkedList();
		parameters.addAll(parametersPage.getParameters());
		// add, not addAll, so the whole attribute selection becomes a single list element.
		parameters.add(selectAttributes.getSelectedAttributes());
		parameters.addAll(decisionParameters.getParameters());	
		parameters.addAll(conversionPage.getParameters());
		recipe.setParameters(parameters);
		setRecipe(recipe);
				
		return true;
	}
	
}
