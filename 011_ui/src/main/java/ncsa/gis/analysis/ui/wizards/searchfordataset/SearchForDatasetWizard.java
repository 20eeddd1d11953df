/*
 * Wizard with one parameters page; on finish it stores the chosen dataset and the add-to-scenario
 * choice for the caller to read through the getters.
 */
package ncsa.gis.analysis.ui.wizards.searchfordataset;

import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.locations.Location;
import ncsa.gis.ui.wizards.AnalysisWizard;

import org.apache.log4j.Logger;

public class SearchForDatasetWizard extends AnalysisWizard {

	private final Logger logger = Logger.getLogger(this.getClass());
	
	private final String[] types;
	private final Location roi;

	private DatasetProperties datasetProperties;
	private ParametersPage parametersPage;
	
	private boolean addToScenario;

	public SearchForDatasetWizard(String[] types, Location roi) {
		this.types = types;
		this.roi = roi;
	}

	@Override
	public void addPages() {
		parametersPage = new ParametersPage(Activator.getDefault(), "datasets", types, roi);
		addPage(parametersPage);
	}

	/**
	 * Null until performFinish has run, and null as well if no dataset was selected.
	 */
	public DatasetProperties getDatasetProperties() {
		return datasetProperties;
	}

	public boolean addToScenario() {
		return addToScenario;
	}
	
	@Override
	public boolean performFinish() {
		datasetProperties = parametersPage.getProperties();
		// Only "true", in any case, gives true; any other value or null gives false.
		addToScenario = Boolean.parseBoolean(parametersPage.getValue(ParametersPage.KEY_ADD_TO_SCENARIO));
		return true;
	}
}
