package ncsa.analysis.ui.wizards.selectanalysis;

import java.util.List;
import java.util.Random;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.ui.views.PrototypeAnalysisView;
import ncsa.eclipse.core.jobs.CreateView;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.selectscenario.SelectScenarioWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for executing a new analysis.
 */
public class SelectAnalysisWizard extends Wizard implements INewWizard {
	private final Logger logger = Logger.getLogger(getClass());
	
	// select analysis
	protected SelectAnalysisWizardPage selectAnalysisPage;

	protected boolean runOnFinish = true;

	/**
	 * Null means no filter: the page then shows the category tree instead of a flat list.
	 */
	protected List<AnalysisDescription> filteredAnalyses = null;
	private Scenario scenario;
	
	/**
	 * Constructor for SelectAnalysisWizard.
	 */
	public SelectAnalysisWizard() {
		// set help information
		setHelpAvailable(true);
	}

	/**
	 * Constructor for SelectAnalysisWizard with scenario.
	 * @param scenario The scenario on which to run the analysis.
	 */
	public SelectAnalysisWizard(Scenario scenario) {
		this.scenario = scenario;
		
		// set help information
		setHelpAvailable(true);
	}
	
	/**
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, 
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	public void performHelp() {
		// Help goes to whichever page is currently shown.
		getContainer().getCurrentPage().performHelp();
	}

	/**
	 * Takes effect only if called before addPages, because that is when the list is handed to the
	 * page.
	 */
	public void setFilteredAnalysisList(List<AnalysisDescription> analyses) {
		filteredAnalyses = analyses;
	}
	
	/**
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		selectAnalysisPage = new SelectAnalysisWizardPage("Select Analysis");
		// pass on the filtered analysis list, if one was supplied
		if (filteredAnalyses != null) {
			selectAnalysisPage.setFilteredAnalyses(filteredAnalyses);
		}
		addPage(selectAnalysisPage);
	}

	@Override
	public boolean performFinish() {
		AnalysisDescription analysisDescriptor = selectAnalysisPage.getAnalysisDescriptor();
		// A random secondary id opens a new view instance on each Finish instead of reusing one.
		// The id may be negative, e.g. "-1234".
		MyCreateView view = new MyCreateView(PrototypeAnalysisView.ID, Integer.toString(new Random().nextInt()));
		view.setAnalysisDescription(analysisDescriptor);
		EclipseUtils.createView(view);
		return true;
	}
	
	private class MyCreateView extends CreateView {
		private AnalysisDescription description;
		
		public MyCreateView(String viewId, String secondaryId) {
			super(viewId, secondaryId);
		}
		
		public void setAnalysisDescription(AnalysisDescription description) {
			this.description = description;
		}
		
		@Override
		protected void configureView() {
			// The cast relies on the view created for PrototypeAnalysisView.ID being a
			// PrototypeAnalysisView.
			PrototypeAnalysisView paView = (PrototypeAnalysisView) view;
			// The wizard's scenario is used if one was given; otherwise it is looked up when
			// the view is configured, through the scenario selection.
			Scenario scenario = SelectAnalysisWizard.this.scenario;
			if (scenario == null) {
				scenario = SelectScenarioWizard.getSelectedOrForceSelection();
			}
			paView.setInitialAnalysisDescription(description, scenario);
		}
		
	}
}
