/*
 * An object-creation wizard that holds one scenario and adds a single hazard-selection page built
 * with it. On finish it saves that page's settings, sets the wizard's new object and reports
 * success.
 */
package ncsa.maeviz.ui.wizards.hazardselection;

import ncsa.eclipse.core.wizards.ObjectCreationWizard;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.UIPlugin;

import org.apache.log4j.Logger;

public class SelectHazardWizard extends ObjectCreationWizard  {

	private final Logger logger = Logger.getLogger(this.getClass());

	private HazardSelectionPage inputPage;
	private final Scenario scenario;


	public SelectHazardWizard(Scenario scenario) {
		this.scenario = scenario;
	}

	public void addPages() {
		inputPage = new HazardSelectionPage(UIPlugin.getDefault(),scenario);
		addPage(inputPage);
	}

	public boolean performFinish() {
		// inputPage is assigned only in addPages, so finishing depends on the pages having been
		// added first.
		inputPage.saveSettings();
		newObject = "Foo";
		return true;
	}
}
