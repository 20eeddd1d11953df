package ncsa.gis.ui.actions;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.views.ScenariosView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Defines an action that would be applied to a layer in the GUI somewhere
 */
public abstract class LayerAction 
    implements IViewActionDelegate, IWorkbenchWindowActionDelegate {

    private final Logger logger = Logger.getLogger(this.getClass());
    protected GISMapLayer layer;
    protected ScenariosView view;
    
    // Holds onto the current window selection
    private IWorkbenchWindow window = null;
    
    public void init(IViewPart aview) {
        // Any view this action is contributed to must be a ScenariosView, or the cast throws
        // ClassCastException.
        this.view = (ScenariosView) aview;
    }
    
    /**
     * This function is already implemented and should not be overwritten by derived
     * classes.
     * 
     * @param action The action being undertaken.
     */
    public void run(IAction action) {
        // wrappedRun implementations may assume that layer is non-null.
        if (layer == null) {
            return;
        }
        wrappedRun(action);
    }
    
    protected IWorkbenchWindow getWindow() {
        // When init(IWorkbenchWindow) was never called, this falls back to the active workbench
        // window. The first result is cached and reused after that.
        if (window == null) {
            window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        return window;
    }
    
    /**
     * Derived LayerAction classes that are attached to
     * a menu or button must implement this function
     * that gets called automatically by ScenariosView
     * @param action
     */
    protected abstract void wrappedRun(IAction action);
    
    /**
     * Derived layer action classes must override this method to act
     * on the clicking of a tree node and add the action but be careful
     * against ignoring the setting if you set it to true 
     * when there is no layer 
     * @param action The layer action being performed
     * @param sel the special IStructuredSelection used by Eclipse
     */
    protected abstract void wrappedSelectionChanged(IAction action,
            IStructuredSelection sel);
    
    /**
     * Called automatically when the user makes a selection in the
     * tree.
     */
    public void selectionChanged(IAction action, ISelection s) {
        /* Begin by disregarding the situation where the user reclicked
         * on nothing (or empty space).
         */
        if (s.isEmpty()) {
            layer = null;
            action.setEnabled(false);
            return;
        }

        /* Else: a valid selection has been made.  Convert selection to
         * a structured selection.
         */
        IStructuredSelection structuredSel = (IStructuredSelection) s;
        Object firstElement = structuredSel.getFirstElement();
        if (firstElement instanceof GISMapLayer) {
            this.layer = (GISMapLayer) firstElement;
            // The action is enabled before the hook runs, so subclasses only need to disable it. A
            // hook that returns early leaves it enabled.
            action.setEnabled(true);
            wrappedSelectionChanged(action, structuredSel);
            return;
        }
        
        /* If the selection is not a layer
         * we are presumably looking at a selection that isn't valid anyway
         */
        layer = null;
        action.setEnabled(false);
    }

    
    public void dispose() {
    }

    /**
     * Window contributions pass their window here. View contributions go through init(IViewPart)
     * and leave window to the fallback in getWindow.
     */
    public void init(IWorkbenchWindow aWindow) {
        this.window = aWindow;
    }
}
