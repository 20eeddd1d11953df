package ncsa.gis.ui.actions;

import java.util.Iterator;

import ncsa.gis.Repository;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Disable a repository in the user's configuration.
 */
public class DisableRepository implements IObjectActionDelegate {

    private IStructuredSelection selection;
    
    public DisableRepository() {
    }
    
    public void setActivePart(IAction action, IWorkbenchPart part) {
    }

    public void run(IAction action) {
        // Nothing happens before a non-empty selection has been stored.
        if (selection == null || selection.isEmpty()) {
            return;
        }
        
        // We have a repository selected and need to disable it.
        Iterator iterator = selection.iterator();
        while (iterator.hasNext()) {
            // Every element is cast to Repository. Any other element throws ClassCastException
            // partway through, and the repositories before it are already disabled.
            Repository repo = (Repository) iterator.next();
            repo.setDisabled(true);
            repo.setName(repo.getName());
        }
    }

    public void selectionChanged(IAction action, ISelection s) {
        // The selection is assumed to be structured.
        IStructuredSelection structuredSel = (IStructuredSelection) s;
        if (structuredSel.isEmpty()) {
            action.setEnabled(false);
            return;
        }
        // XXX ensure that each selected object is really a Repository.
        action.setEnabled(true);
        selection = structuredSel;
    }

}
