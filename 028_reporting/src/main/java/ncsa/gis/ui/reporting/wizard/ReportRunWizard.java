/*
 * Runs the input page for a report and collects the dataset chosen for it. setReport and
 * setScenario must be called before addPages, because the page and getChoiceIfExactlyOne read both
 * fields; performFinish then copies the page's selection into inputs, which getInputs returns.
 */
package ncsa.gis.ui.reporting.wizard;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.providers.FilteredDatasetContentProvider;
import ncsa.gis.ui.reporting.Activator;
import ncsa.gis.ui.reporting.descriptors.ReportDescriptor;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

public class ReportRunWizard extends Wizard {

	private final Logger logger = Logger.getLogger(getClass());
	
	protected ReportDescriptor report;
	protected Scenario scenario;
	
	protected ReportInputPage inputPage;
	
	protected Map<String,Dataset> inputs;
	
	public void addPages() {
	
		logger.debug("Adding pages...");
		
		inputPage = new ReportInputPage(Activator.getDefault(), scenario, report);
		addPage(inputPage);
	}
	
	/**
	 * Builds its own filter with the same type and a minimum count of 0, and returns the only
	 * element when there is exactly one and it is not a String; with two elements or none it
	 * returns null.
	 */
	public Object getChoiceIfExactlyOne() {
		String[] typesAccepted = new String[] { report.getDatasetType() };

		FilteredDatasetContentProvider fdcp = new FilteredDatasetContentProvider(scenario, typesAccepted, 0);
		Object[] selections = fdcp.getElements("");

		// If there is only one selection to choose from
		if(selections.length == 1 && !(selections[0] instanceof String))
			// Return it
			return selections[0];
		else
			return null;
	}
	
	/**
	 * Fills inputs from the page on the first call; returns null if no page was added and finish
	 * never ran.
	 */
	public Map<String,Dataset> getInputs() {
		if(inputs == null && inputPage != null) {
			inputs = inputPage.getInputs();
		}
		
		return inputs;
	}


	
	@Override
	public boolean performFinish() {
		// Overwrites any value cached earlier by getInputs.
		inputs = inputPage.getInputs();

		return true;
	}

	public ReportDescriptor getReport() {
		return report;
	}

	public void setReport(ReportDescriptor report) {
		this.report = report;
	}

	public Scenario getScenario() {
		return scenario;
	}

	public void setScenario(Scenario scenario) {
		this.scenario = scenario;
	}

}
