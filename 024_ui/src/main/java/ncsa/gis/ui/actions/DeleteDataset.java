package ncsa.gis.ui.actions;

import java.util.Iterator;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.DatasetId;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Implements an action to delete datasets from a repository
 */
public class DeleteDataset implements IObjectActionDelegate, IViewActionDelegate {

    private IViewPart view;
    private IStructuredSelection selection;
    

    public void init(IViewPart page) {
        view = page;
    }
    
    public void setActivePart(IAction action, IWorkbenchPart part) {
        view = (IViewPart)part;
    }
    
    public void run(IAction action) {
        // selection is only assigned once every element has passed allSelectedAreDSProps, either
        // in selectionChanged or in runWith.
        if (selection == null) {
            return;
        }
        final MessageBox msg = new MessageBox
            (view.getSite().getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
        msg.setMessage(Messages.getString("DeleteDataset.deleteWarning")); //$NON-NLS-1$
        msg.setText(Messages.getString("DeleteDataset.deletePrompt")); //$NON-NLS-1$
        // Any answer other than NO goes on to the deletion.
        int answer = msg.open();
        
        // If they answered no, there's nothing to do here
        if (answer == SWT.NO) {
            return;
        }
        
        Iterator iterator = selection.iterator();
        while (iterator.hasNext()) {
            Object current = iterator.next();
            // Each element is checked again here; an element that is not DatasetProperties is
            // skipped rather than failing the loop.
            if (current instanceof DatasetProperties) {
                DatasetProperties curr = (DatasetProperties) current;
                deleteOne(curr);
            }
        }
    }

    /**
     * Delete a dataset from the repository.
     * @param dsprops The dataset properties of the dataset to delete.
     */
    public void deleteOne(DatasetProperties dsprops) {
        // Delete this one from the repository
        dsprops.getRepository().deleteDataset(dsprops);
        
        // Guard, just in case.
        if (dsprops == null) {
            return;
        }
        
        // Now, delete the dataset from all the scenarios
        DatasetId dsid = dsprops.getDatasetUniqueId();
        // Scenarios are cleaned only when the repository manager no longer finds the id. A dataset
        // that is still reported stays in its scenarios.
        if (RepositoryManager.getInstance().findDataset(dsid) == null) {
            // We couldn't find it anymore
            ScenarioManager.getScenarioManager().removeDatasetFromAllScenarios(dsprops);
        }
    }
    
    /**
     * Run this action on the given selection in the given view.
     * @param sel
     * @param view
     */
    public void runWith(IStructuredSelection sel, IViewPart view, IAction action) {
        // init stores the view that run uses as the MessageBox parent. If any element is not
        // DatasetProperties, nothing runs and the stored selection is left as it was.
        init(view);
        if (allSelectedAreDSProps(sel)) {
            this.selection = sel;
            run(action);
        }
    }
    
    public void selectionChanged(IAction action, ISelection s) {
        // The action stays disabled until the whole selection is shown to be DatasetProperties.
        action.setEnabled(false);
        if (s.isEmpty()) {
            return;
        }
        IStructuredSelection structuredSel = (IStructuredSelection) s;

        if (allSelectedAreDSProps(structuredSel)) {
            selection = structuredSel;
            action.setEnabled(true);
        }
    }

    
    /**
     * An empty selection returns true.
     */
    private boolean allSelectedAreDSProps(IStructuredSelection s) {
        // First, scan the selection to guarantee it 
        // only has datasets in it
        Iterator iterator = s.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (!(item instanceof DatasetProperties)) {
                return false;
            }
        }
        return true;
    }
}
