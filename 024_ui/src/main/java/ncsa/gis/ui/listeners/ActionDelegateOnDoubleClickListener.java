/*
 * Double-click listener that runs a view action delegate against its view, but only when the first
 * selected element is an instance of the given type.
 */
package ncsa.gis.ui.listeners;

import ncsa.gis.ui.util.ActionUtils;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * 
 * When double-click occurs, this class will make sure the selection is one to
 * which the action is applicable before running it.
 */
public class ActionDelegateOnDoubleClickListener implements
        IDoubleClickListener
{
    private IViewActionDelegate action;
    private Class<?> type;
    private IViewPart view;

    public ActionDelegateOnDoubleClickListener(IViewActionDelegate action,
            Class<?> type, IViewPart view)
    {
        this.action = action;
        this.type = type;
        this.view = view;
    }

    @Override
    public void doubleClick(DoubleClickEvent event)
    {
        IStructuredSelection sel = (IStructuredSelection) event.getSelection();
        Object firstElem = sel.getFirstElement();

        // isInstance is false for null, so an empty selection runs nothing; only the first element
        // is checked, not the rest of a multiple selection.
        if (type.isInstance(firstElem))
        {
            ActionUtils.runViewActionDelegate(action, view);
        }
    }

}
