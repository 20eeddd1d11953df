package ncsa.gis.ui.actions;

import ncsa.gis.Repository;
import ncsa.gis.ui.wizards.repositoryproperties.RepositoryPropertiesWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Bring up a dialog to allow user to view and change properties
 * associated with a repository
 */
public class EditRepositoryProperties implements IObjectActionDelegate, IViewActionDelegate {

    private Repository repository;
    private IViewPart view;
    
    public void init(IViewPart page) {
        view = page;
    }
    
    public void setActivePart(IAction action, IWorkbenchPart part) {
        // The part must be an IViewPart, or this cast throws ClassCastException.
        view = (IViewPart)part;
    }
    
    public void run(IAction action) {
        if (repository == null) {
            return;
        }
        // Bring up the edit repository properties wizard on the repository
        RepositoryPropertiesWizard wiz = new RepositoryPropertiesWizard();
        wiz.setRepository(repository);
        // The dialog opens only when the wizard reports it can show; otherwise run does nothing
        // visible.
        if (wiz.canShow()) {
            // The view's shell is the dialog parent, so init or setActivePart must have set view
            // before run.
            Shell shell = view.getViewSite().getShell();
            WizardDialog dlg = new WizardDialog(shell, wiz);
            dlg.open();
        }
    }

    public void selectionChanged(IAction action, ISelection s) {
        // The action starts disabled, and only a Repository as the first element enables it again.
        // Only the first element counts; the rest of a multi-selection is ignored.
        action.setEnabled(false);
        if (s.isEmpty()) {
            // We have a null selection.  Forget everything.
            repository = null;
            return;
        }
        IStructuredSelection structuredSel = (IStructuredSelection) s;

        // Only a repository can be edited
        Object firstElement = structuredSel.getFirstElement();
        if (firstElement instanceof Repository) {
            this.repository = (Repository) firstElement;
            action.setEnabled(true);
        }
        else {
            // We have a selection but it's not a repository.
            // *Clear* anything that we may have previously selected
            this.repository = null;
        }
    }
}
