package ncsa.gis.ui.actions;

import ncsa.gis.Repository;
import ncsa.gis.ui.wizards.ingest.DatasetIngestWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Add a dataset to a repository.
 */
public class Ingest implements IObjectActionDelegate, IViewActionDelegate {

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
        
        // This brings up the dataset ingest wizard
        DatasetIngestWizard wiz = new DatasetIngestWizard();
        wiz.setPresetRepository(repository);
        // The wizard opens on the view with the selected repository preset.
        wiz.run(view);
    }

    public void selectionChanged(IAction action, ISelection s) {
        // The action starts disabled, and only the first element of the selection is examined.
        action.setEnabled(false);
        if (s.isEmpty()) {
            // We have a null selection.  Forget everything.
            repository = null;
            return;
        }
        IStructuredSelection structuredSel = (IStructuredSelection) s;

        // Datasets can only be ingested into a selected repository
        Object firstElement = structuredSel.getFirstElement();
        if (firstElement instanceof Repository) {
            // A read-only repository is still remembered, but the action is left disabled for it.
            this.repository = (Repository) firstElement;
            // Only enable it if the repository is writable.
            if (repository.isWritable()) {
                action.setEnabled(true);
            }
        }
        else {
            // We have a selection but it's not a repository.
            // *Clear* anything that we may have previously selected
            this.repository = null;
        }
    }
}
