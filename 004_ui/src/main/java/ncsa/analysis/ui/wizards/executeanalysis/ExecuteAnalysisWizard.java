/*
 * Wizard that lets the user pick an analysis for a scenario on a selection page, followed by a
 * blank page. If a map of descriptors to result types is set before addPages, the choice is
 * limited to those analyses; otherwise the page shows the full analysis tree. Help requests go to
 * whichever page is current.
 */
package ncsa.analysis.ui.wizards.executeanalysis;

import java.util.Map;

import ncsa.gis.descriptors.AnalysisDescriptor;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ExecuteAnalysisWizard extends Wizard implements INewWizard {
	private final Logger logger = Logger.getLogger (getClass());
	private SelectAnalysisWizardPage selectAnalysisPage;
	private Scenario scenario;
	/**
	 * CreateListParamByAnalysisListener sets this to false because it reads the recipe afterwards.
	 */
	protected boolean runOnFinish = true;
	/**
	 * Null means no filter, so the selection page shows every analysis.
	 */
	protected Map<AnalysisDescriptor, String> filteredAnalyses = null;
	
	public ExecuteAnalysisWizard() {
		super();
		this.setHelpAvailable(true);
	}
	
	public ExecuteAnalysisWizard(Scenario scenario) {
		this.scenario = scenario;
		this.setHelpAvailable(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public void performHelp() {
		getContainer().getCurrentPage().performHelp();
	}

	public void setRunOnFinish (boolean runOnFinish) {
		this.runOnFinish = runOnFinish;
	}
	
	public void setFilteredAnalysisList (Map<AnalysisDescriptor, String> filteredAnalyses) {
		this.filteredAnalyses = filteredAnalyses;
	}

	public void addPages() {
		selectAnalysisPage = new SelectAnalysisWizardPage(Messages.getString("ExecuteAnalysisWizard.selectAnalysisTitle"),scenario);
		// The map is copied to the page here, so setFilteredAnalysisList must be called before
		// addPages for the filter to take effect.
		selectAnalysisPage.setFilteredAnalyses(filteredAnalyses);
		this.addPage(selectAnalysisPage);
		this.addPage(new BlankPage(Messages.getString("ExecuteAnalysisWizard.selectAnalysisPageTitle")));
	}

	public boolean performFinish() {
		return true;
	}
	
	public Recipe getRecipe () {
		return null;
	}
}
