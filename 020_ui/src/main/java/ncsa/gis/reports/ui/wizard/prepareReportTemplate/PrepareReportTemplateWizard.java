package ncsa.gis.reports.ui.wizard.prepareReportTemplate;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.reports.ui.Activator;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.selectscenario.SelectScenarioMainPage;

import org.eclipse.jface.wizard.Wizard;

public class PrepareReportTemplateWizard extends Wizard {

	Scenario scenario = null;

	private SelectScenarioMainPage scenarioNamePage; 
	
	private ReportTemplate reportTemplate;
	private SelectDatasetsPage datasetsPage;

	
	/**
	 * Creates a new wizard.
	 */
	public PrepareReportTemplateWizard(ReportTemplate reportTemplate) {
		// A scenario already selected in the workbench means the wizard skips the scenario page
		// entirely.
		this.scenario = ScenarioManager.getScenarioManager().getSelectedScenario();
		this.reportTemplate = reportTemplate;
	}

	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	public boolean performFinish() {
		// Finish is refused until at least one dataset is chosen. This relies on addPages having
		// created datasetsPage.
		if (datasetsPage.getResult().size()==0)
			return false;
		
		// The scenario page exists only when nothing was preselected, so its choice is the only
		// source then.
		if (scenarioNamePage!=null)
			scenario = scenarioNamePage.getScenario();
		
		// has a scenario been created?
		if (scenario==null)
			return false;
		
		return true;
	}
	
	/**
	 * The scenario either is created from an existing one, or is created via this wizard (test 
	 * first case, if null then read/initialize from the wizard (second case). 
	 */
	public Scenario getScenario() {
		// The scenario page's current choice is read each time, as a user may go back and change it.
		if (scenarioNamePage!=null)
			scenario = scenarioNamePage.getScenario();

		return scenario;
	}
	
	/**
	 * Returns the selected datasets keyed by schema.
	 */
	public Map<String, Dataset> getDatasets() {
		return datasetsPage.getResult();
	}
	
	public ReportBody getInitializedTemplate() {
		if (scenario==null)
			return null;
			
		// Returns null when no scenario is known yet.
		return reportTemplate.getReportInstance(scenario, getDatasets());
	}

	
	/*
	 * (non-Javadoc) Method declared on IWizard.
	 */
	public void addPages() {
		datasetsPage = new SelectDatasetsPage(reportTemplate);
		
		if (scenario==null) {
			scenarioNamePage = new SelectScenarioMainPage(Activator.getDefault(), false);
			addPage(scenarioNamePage);
		} else {
			// With a known scenario, the dataset combos can be filled right away.
			datasetsPage.setScenario(scenario);
		}

		addPage(datasetsPage);
	}
	
}
