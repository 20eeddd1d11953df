/*
 * Runs an analysis chosen in a wizard against a fixed scenario. addPages builds a selection page,
 * hands it the optional filter map, and adds a blank second page. performFinish takes the recipe
 * from the analysis wizard that the selection page built and passes it, with the scenario, to the
 * shared AnalysisManager, choosing the waiting or the non-waiting call by blockOnFinish. Callers
 * set the flags and the filter before the dialog opens, since addPages copies the filter reference
 * only once.
 */
package ncsa.gis.ui.wizards.executeanalysis;

import java.util.Map;

import ncsa.gis.descriptors.AnalysisDescriptor;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

/**
 * ExecuteAnalysisWizard lets the user select an analysis and executes it on finish.
 */

public class ExecuteAnalysisWizard extends Wizard {

	private final Logger logger = Logger.getLogger(getClass());
	private SelectAnalysisWizardPage selectAnalysisPage;
	private final Scenario scenario;
	/**
	 * When false, finish closes the dialog without executing, and a caller can still read
	 * getRecipe afterwards.
	 */
	protected boolean runOnFinish = true;
	protected boolean blockOnFinish = false;
	/**
	 * Null shows every analysis in a tree, while a map shows only its keys in a flat list.
	 */
	protected Map<AnalysisDescriptor,String> filteredAnalyses = null;

	public ExecuteAnalysisWizard(Scenario scenario) {
		this.scenario = scenario;
		setHelpAvailable(true);
	}

	public void performHelp() {
		// The selection page answers with the help context of the last analysis it built.
		getContainer().getCurrentPage().performHelp();
	}

	public void setRunOnFinish(boolean value) {
		runOnFinish = value;
	}

	public void setBlockOnFinish(boolean value) {
		blockOnFinish = value;
	}

	public void setFilteredAnalysisList(Map<AnalysisDescriptor,String> filtered) {
		this.filteredAnalyses  = filtered;
	}
	
	public Recipe getRecipe() {
		// Null before addPages has run, or when no analysis wizard has been built.
		if( selectAnalysisPage == null ) return null;
		AnalysisWizard wizard = selectAnalysisPage.getSelectedAnalysisWizard();
		if( wizard == null ) return null;
		return wizard.getRecipe();
	}

	@Override
	public void addPages() {
		selectAnalysisPage = new SelectAnalysisWizardPage(
				Messages.getString("ExecuteAnalysisWizard.selectAnalysisTitle"),scenario);
		selectAnalysisPage.setFilteredAnalyses(filteredAnalyses);
		addPage(selectAnalysisPage);
		addPage(new BlankPage(Messages.getString("ExecuteAnalysisWizard.selectAnalysisPageTitle")));
	}

	@Override
	public boolean performFinish() {
		logger.debug("finish...");
		Recipe recipe = getRecipe();
		if( runOnFinish ) {
			// Refusing finish keeps the dialog open until an analysis has been built.
			if( recipe == null ) return false;
			if( blockOnFinish ) {
				AnalysisManager.getInstance().executeAnalysisAndWait(scenario,recipe);
			} else {
				AnalysisManager.getInstance().executeAnalysis(scenario,recipe);
			}
		}
		// Otherwise accepts finish, so the dialog closes.
		return true;
	}

}
