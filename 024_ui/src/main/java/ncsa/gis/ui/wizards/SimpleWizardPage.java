package ncsa.gis.ui.wizards;

import ncsa.eclipse.core.utils.EclipseUtils;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * A simpler no-fuss Wizard Page class that makes it easy to conceptualize
 * a Wizard Page as a Dialog.
 */
public abstract class SimpleWizardPage extends WizardPage
{
	public SimpleWizardPage() {
		// Every page built with this constructor shares the name "simplePage".
		this("simplePage"); // $NON-NLS-1$
	}

	public SimpleWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Create the content of the page.  In general the contents will be nested
	 * inside a nice Formish container.
	 */
	public void createControl(Composite parent) {
		Composite container = EclipseUtils.createFormishContainer(parent);
		// Subclasses build into the container, not into parent. The container becomes this page's
		// control.
		createDialogControls(container);
		this.setControl(container);
	}
	
	/**
	 * Create the controls of this dialog.  The framework will create a Formish
	 * container for use as the parenting Composite and this same one will 
	 * be the parent (via setControl) via the framework.  So, work with it.
	 * @param parent -- should contain the dialog's controls
	 */
	public abstract void createDialogControls(Composite parent);
	
	/**
	 * Retrieve the result of the dialog or null if the was canceled.
	 * This method is called after the wizard dialog closes.
	 */
	public abstract Object getResult();
	
	/**
	 * Works only when this page belongs to a SimpleWizard. That wizard must in turn be hosted by a
	 * ClosableWizardDialog, so this finishes even when the Finish button is disabled.
	 */
	public void forceFinish()
	{
		((SimpleWizard) this.getWizard()).forceFinish();
	}
}
