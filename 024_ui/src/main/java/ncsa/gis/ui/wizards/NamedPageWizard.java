/*
 * Base wizard usable as a new or import wizard that can find its pages by name and open itself in
 * a dialog from a view.
 */
package ncsa.gis.ui.wizards;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;

public abstract class NamedPageWizard extends Wizard implements INewWizard, IImportWizard {
	
	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Returns false, so the dialog does not close on Finish unless a subclass overrides this.
	 */
	public boolean performFinish() {
		return false;
	}

	public IWizardPage getNamedPage(String pageName) {
		IWizardPage[] pageArray = getPages();
		for (IWizardPage page : pageArray) {
			// A NamedPage's own page name is tried first, then the name every page carries; both
			// comparisons ignore case and the first matching page in order wins.
			if (page instanceof NamedPage && ((NamedPage) page).getPageName() != null &&
						((NamedPage) page).getPageName().equalsIgnoreCase(pageName)) {
				return page;
			}
			if (page.getName().equalsIgnoreCase(pageName)) {
				return page;
			}
		}
		// No match is logged and returned as null.
		logger.info("Cannot find page: " + pageName);
		return null;
	}
	
	
	/**
	 * Runs this wizard within the context of the supplied workbench part.
	 * The wizard is initialized with the part's workbench before the dialog opens.
	 *
	 * @param workbenchPart
	 */
	public void run(IViewPart workbenchPart) {
		Shell parent = workbenchPart.getViewSite().getShell();
		WizardDialog dlg = new WizardDialog(parent, this);
		
		// init runs before open so the wizard has its workbench when pages show; the selection
		// passed is null.
		this.init(workbenchPart.getViewSite().getWorkbenchWindow().getWorkbench(), null);
		dlg.open();
	}
}
