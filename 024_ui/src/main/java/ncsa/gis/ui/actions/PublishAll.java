/*
 * Publishes the contents of one selected repository into another chosen through a wizard.
 * selectionChanged keeps a source repository only when exactly one element is selected and it is a
 * Repository. run then asks for the target with the wizard set to ingest-only, and schedules a
 * PublishAllJob with source and target.
 */
package ncsa.gis.ui.actions;

import java.util.Iterator;

import ncsa.gis.Repository;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.ui.jobs.PublishAllJob;
import ncsa.gis.ui.wizards.chooserepository.ChooseRepositoryWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class PublishAll
implements IViewActionDelegate, IObjectActionDelegate {
	private IViewPart view;
	private Repository selectedRepository;

	public PublishAll() {
		super();
	}

	public void init(IViewPart view) {
	}

	public void run(IAction action) {
		ChooseRepositoryWizard wizard = new ChooseRepositoryWizard();
		wizard.setPrompt(Messages.getString("PublishDataset.selectRepositoryPublishPrompt")); //$NON-NLS-1$
		wizard.setIngestOnly(true);
		
		// The shell comes from the view stored by setActivePart.
		WizardDialog dialog = new WizardDialog(view.getSite().getShell(), wizard);
		if (dialog.open() == WizardDialog.CANCEL)
			return;
		
		Repository repo = wizard.getRepository();		

		// Source is the repository selected in the tree, target the one picked in the wizard.
		PublishAllJob job = new PublishAllJob(selectedRepository, repo);
				
		TaskManager.getInstance().scheduleJob(job);
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.view = (IViewPart) targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		action.setEnabled(false);
		
		this.selectedRepository = null;
		
		if (selection.isEmpty())
			return;

		Iterator<?> iter = ((IStructuredSelection) selection).iterator();

		if (iter.hasNext()) {
			Object o = iter.next();

			if (o instanceof Repository) {
				this.selectedRepository = (Repository) o;
				action.setEnabled(true);
			}
		}

		// A second element means a multiple selection, which clears the source and disables the
		// action; two repositories selected gives no source.
		if (iter.hasNext()) {
			this.selectedRepository = null;
			action.setEnabled(false);
		}
	}
}
