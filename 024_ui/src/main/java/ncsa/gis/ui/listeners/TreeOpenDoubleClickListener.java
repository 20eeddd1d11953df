package ncsa.gis.ui.listeners;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * This listener can be applied to treeviewers to provide a double-click listener that
 * will cause nodes to be opened (i.e. expanded) rather than editors/actions to be
 * opened on the double-clicked object
 */
public class TreeOpenDoubleClickListener implements IDoubleClickListener
{
    private ITreeContentProvider contentProvider;
    private TreeViewer viewer;

    public TreeOpenDoubleClickListener (ITreeContentProvider contentProvider, TreeViewer viewer)
    {
        this.contentProvider = contentProvider;
        this.viewer = viewer;
    }
    
    /**
     * Toggles one level: a collapsed node shows its direct children and an expanded node
     * collapses. Leaves are left alone. Only the first selected element is considered.
     */
    @Override
    public void doubleClick(DoubleClickEvent event)
    {
        IStructuredSelection sel = (IStructuredSelection) event.getSelection ();
        Object firstElem = sel.getFirstElement ();
        
        if (contentProvider.hasChildren (firstElem))
        {
            if (viewer.getExpandedState(firstElem))
                viewer.collapseToLevel(firstElem, 1);
            else
                viewer.expandToLevel(firstElem, 1);
        }
    }

}
