/*
 * Wraps PickMapLocationPage in a one-page wizard, with a static run method that opens it in a
 * dialog over the active shell and returns the clicked location. Finish always succeeds. run
 * returns null on cancel, and otherwise returns the page's map, which is empty if nothing was
 * clicked.
 */
package ncsa.maeviz.hazard.ui.wizards.pickmaplocation;

import java.util.Map;

import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.hazard.ui.osgi.Activator;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class PickMapLocationWizard extends AnalysisWizard {
	
	private PickMapLocationPage mapLocationPage;
	
	private static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.lpi_analysis_overview"; //$NON-NLS-1$

	@Override
	public void addPages() {
		this.mapLocationPage = new PickMapLocationPage("parameters",scenario); //$NON-NLS-1$
		addPage(this.mapLocationPage);
	}
	
	@Override
	public String getHelpContextId() {
		return HELP_CONTEXT_ID;
	}

	@Override
	public boolean performFinish() {
		return true;
	}
	
	public Map<String, String> getResultMap() {
		return this.mapLocationPage.getResultMap();
	}
	
	/**
	 * create() makes the wizard add its pages, so mapLocationPage is set before getResultMap is
	 * read once open returns.
	 */
	public static Map<String, String> run(Scenario scn) {
		PickMapLocationWizard wiz = new PickMapLocationWizard();
		wiz.setScenario(scn);
		WizardDialog wizDialog = new WizardDialog(Activator.getDefault().getWorkbench().getDisplay().getActiveShell(), wiz);
		wizDialog.create();
		int response = wizDialog.open();
		if (response == Window.CANCEL) {
			return null;
		}
		return wiz.getResultMap();
	}

}
