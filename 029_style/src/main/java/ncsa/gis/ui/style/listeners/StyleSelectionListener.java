/*
 * Passes layers picked in a ScenariosView to the style editor. The workbench calls
 * selectionChanged, and a selection whose first element is a GISMapLayer goes to the view's
 * setLayer.
 */
package ncsa.gis.ui.style.listeners;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.style.views.StyleEditorView;
import ncsa.gis.ui.views.ScenariosView;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The Class StyleSelectionListener.
 */
public class StyleSelectionListener implements ISelectionListener {

    /* The view. */
    private final StyleEditorView view;
    
    /**
     * Instantiates a new style selection listener.
     * @param view the view.
     */
    public StyleSelectionListener(StyleEditorView view) {
        super();
        this.view = view;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        
        // Selections from any other part are ignored and leave the editor's layer unchanged. The
        // cast below expects the ScenariosView selection to be structured.
        if (!(part instanceof ScenariosView)) { return; }
        IStructuredSelection sel = (IStructuredSelection)selection;
        Object obj = sel.getFirstElement();
        if (obj instanceof GISMapLayer) {
            GISMapLayer layer = (GISMapLayer)obj;
            view.setLayer(layer);
        }
        
    }

}
