package ncsa.maeviz.hazard.ui.wizards;

import java.util.Map;

import ncsa.maeviz.hazard.ui.osgi.Activator;
import ncsa.maeviz.hazard.ui.wizards.scenarioearthquakewizard.IEpicenterSelectorPage;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * A wizard of one epicentre selector page (the source event database or the latest USGS events),
 * run on its own to pick an epicentre for an analysis form.
 */
public class SelectEpicenterWizard extends Wizard {

	private final IEpicenterSelectorPage page;

	public SelectEpicenterWizard(IEpicenterSelectorPage page) {
		this.page = page;
		page.setStandalone(true);
		setWindowTitle(Messages.getString("SelectEpicenterWizard.WindowTitle"));
	}

	@Override
	public void addPages() {
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		return page.getEpicenterMap() != null;
	}

	/**
	 * Opens the wizard with the page on the active shell.
	 * 
	 * @return the epicentre chosen ("latitude", "longitude", "magnitude" and maybe "focaldepth"),
	 *         or null when the wizard is cancelled
	 */
	public static Map<String, String> runWith(IEpicenterSelectorPage page) {
		SelectEpicenterWizard wizard = new SelectEpicenterWizard(page);
		WizardDialog dialog = new WizardDialog(Activator.getDefault().getWorkbench().getDisplay().getActiveShell(), wizard);
		dialog.create();
		if (dialog.open() == Window.CANCEL)
			return null;
		return page.getEpicenterMap();
	}
}
