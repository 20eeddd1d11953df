package ncsa.maeviz.decisionsupport.ui.wizards.ecawizard;

import java.util.List;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.decisionsupport.analyses.EquivalentCostAnalysis;
import ncsa.maeviz.decisionsupport.ui.osgi.Activator;
import ncsa.maeviz.decisionsupport.ui.wizards.DecisionParametersPage;
import ncsa.maeviz.decisionsupport.ui.wizards.DecisionVariableConversionPage;
import ncsa.maeviz.decisionsupport.ui.wizards.SelectDecisionAttributesPage;

import org.apache.log4j.Logger;

/**
 * Wizard for the equivalent cost analysis. It collects inputs over four pages and builds a Recipe
 * when the user finishes.
 */
public class EquivalentCostAnalysisWizard extends AnalysisWizard {

	private final Logger logger = Logger.getLogger(this.getClass());
	
	private ParametersPage parametersPage;
	private DecisionParametersPage decisionParameters;
	private SelectDecisionAttributesPage selectAttributes;
	private DecisionVariableConversionPage conversionPage;
			
	/**
	 * This method is responsible for creating the wizard pages.
	 */
	public void addPages() {
		// Each page is created only while its field is null, so calling addPages again adds no
		// duplicate pages. The order of the addPage calls sets the page order.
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

		// select attributes to be included - selects from selected (i.e. within
		// decisionParameters) decisions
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

	
	public boolean performFinish() {
		Recipe recipe = new Recipe();

		recipe.setAnalysisId(EquivalentCostAnalysis.ID);
		// Parameters are appended to the list the page returns. Order: base page values, then the
		// selected attributes as one element, then the decision and conversion parameters.
		List parameters = parametersPage.getParameters();
		parameters.add(selectAttributes.getSelectedAttributes());
		parameters.addAll(decisionParameters.getParameters());	
		parameters.addAll(conversionPage.getParameters());
		recipe.setParameters(parameters);
		// Always returns true, so finishing is never refused here.
		setRecipe(recipe);
		
		return true;
	}	
	
}
