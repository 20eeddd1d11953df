package ncsa.gis.ui.wizards;

import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This is a very simple wizard class that is completed with one page.
 * The run method (in conjunction with ClosableWizardDialog) allows users to specify that
 * the page should complete the finish actions programatically.  Otherwise the wizard won't
 * actually finish if the finish button is disabled.
 */
public class SimpleWizard extends Wizard
{
	SimpleWizardPage page;
	private Object result;

	/**
	 * Runs the given SimpleWizardPage
	 */
	public static Object runWith(SimpleWizardPage page) {
		SimpleWizard wizard = new SimpleWizard(page);
		// The dialog is parented on the active workbench window's shell.
		Shell shell = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		ClosableWizardDialog dialog = new ClosableWizardDialog(shell, wizard);

		// On cancel a fresh SimpleWizardResult, which has canceled true, is returned. Otherwise
		// the result captured in performFinish is returned, which may be null.
		if (dialog.open() == WizardDialog.CANCEL)
			return new SimpleWizardResult();

		return wizard.getResult();
	}

	public SimpleWizard(SimpleWizardPage page) {
		this.page = page;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// The page's result is read while the page still exists, before the dialog closes.
		result = page.getResult();
		return true;
	}
	
	private Object getResult() {
		return result;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages()
	{
		this.addPage(page);
	}
	
	/**
	 * Requires the container to be a ClosableWizardDialog, as runWith creates. Any other container
	 * throws ClassCastException.
	 */
	public void forceFinish()
	{
		((ClosableWizardDialog) this.getContainer()).forceFinish();
	}

	public static boolean wasCanceled(Object result)
	{
		// Null or any other result type counts as not canceled.
		if ((result instanceof SimpleWizardResult) && (((SimpleWizardResult) result).canceled == true))
			return true;
		return false;
	}

	/**
	 * A class that denotes whether the wizard has been canceled.
	 */
	public static class SimpleWizardResult
	{
		/**
		 * Defaults to true because runWith only creates this on cancel.
		 */
		public boolean canceled = true;
	}
}
