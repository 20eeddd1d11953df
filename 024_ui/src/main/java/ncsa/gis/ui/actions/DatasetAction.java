package ncsa.gis.ui.actions;

import ncsa.gis.Dataset;
import ncsa.gis.types.GISMapLayer;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Implements something that acts on a Dataset.
 * This is a helper class Actions that execute on a Dataset can extend.  
 */
public abstract class DatasetAction 
    implements IViewActionDelegate, IObjectActionDelegate {

    private final Logger logger = Logger.getLogger(this.getClass());
    protected Dataset dataset;
    protected IViewPart view;
    
    public void init(IViewPart page) {
        view = page;
    }
    
    /**
     * The part must be an IViewPart, or this cast throws ClassCastException.
     */
    public void setActivePart(IAction action, IWorkbenchPart part) {
        view = (IViewPart)part;
    }
    
    /**
     * Called by Eclipse when an action is run.  This function is
     * already implemented and should not be overwritten by derived
     * classes.
     * 
     * @param action The action being undertaken.
     */
    public void run(IAction action) {
        // wrappedRun implementations may rely on dataset being non-null, because this is the only
        // place that checks it.
        if (dataset == null) {
            return;
        }
        wrappedRun(action);
    }
    
    /**
     * Derived DataseAction classes should implement this function
     * instead of run(). This is the function where derived class
     * action logic should be implemented.
     * @param action
     */
    protected abstract void wrappedRun(IAction action);
    
    /**
     * Derived dataset action classes must override this method to act
     * on the clicking of a tree node that does not hold a dataset.
     * 
     * @param action The dataset action being performed
     * @param sel the special IStructuredSelection used by Eclipse
     */
    protected abstract void wrappedSelectionChanged(IAction action,
            IStructuredSelection sel);
    
    /**
     * Called automatically when the user makes a selection in the
     * tree.
     */
    public void selectionChanged(IAction action, ISelection s) {
        // The view is brought to the front of its page on every selection change. A view that is
        // not attached to a site or page throws NullPointerException here, and it is swallowed so
        // that selection handling still runs.
        try {
            view.getSite().getPage().activate(view);

        }
        catch (NullPointerException npe) {
            // Ignored: the view may not be attached to a site or page.
        }
        
        /* Begin by disregarding the situation where the user reclicked
         * on nothing (or empty space).
         */
        if (s.isEmpty()) {
            dataset = null;
            action.setEnabled(false);
            return;
        }

        /* Else: a valid selection has been made.  Convert selection to
         * a structured selection.
         */
        action.setEnabled(false);
        // A non-empty selection is assumed to be structured; any other ISelection throws
        // ClassCastException.
        IStructuredSelection structuredSel = (IStructuredSelection) s;
        Object firstElement = structuredSel.getFirstElement();

        // A map layer is acted on through its dataset
        if (firstElement instanceof GISMapLayer) {
            // If the layer yields null, the instanceof test below fails and the subclass hook
            // handles the selection.
            firstElement = ((GISMapLayer)firstElement).getDataset();
        }
        
        // Only enable the action when a dataset is selected
        if (firstElement instanceof Dataset) {
            dataset = (Dataset) firstElement;
            action.setEnabled(true);
            // Returning here means wrappedSelectionChanged only sees selections that are not
            // datasets. The action enters that hook disabled, so the hook alone decides whether to
            // enable it.
            return;
        }

        /* If the selection was not a special case and not a dataset type
         * we are presumably looking at some side feature that this action
         * doesn't actually have any bearing for.  
         */
        wrappedSelectionChanged(action, structuredSel);
    }
    
}
