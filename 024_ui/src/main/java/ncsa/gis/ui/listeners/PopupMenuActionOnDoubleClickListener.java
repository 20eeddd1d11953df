/*
 * On a double-click whose first element matches the given type, searches the popupMenus
 * contributions whose objectClass equals the type's canonical name. Each child whose id equals
 * actionId is instantiated and run if the delegate enables the action handed to it. The delegate
 * sees the whole selection, not just the first element.
 */
package ncsa.gis.ui.listeners;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * 
 * Using popup action descriptors, allows an action as registered under the
 * org.eclipse.ui.popupMenus extension point to be run for double-clicked items
 * in a list/tree.  Useful when the action is something that should also be
 * available as a popup, and whose availability should be controlled by
 * "enablement" tags.
 */
public class PopupMenuActionOnDoubleClickListener implements
        IDoubleClickListener
{
    final private Logger logger = Logger.getLogger(this.getClass());
    private String actionId;
    private Class<?> type;

    public PopupMenuActionOnDoubleClickListener(String actionId, Class<?> type)
    {
        this.actionId = actionId;
        this.type = type;
    }

    @Override
    public void doubleClick(DoubleClickEvent event)
    {
        IStructuredSelection sel = (IStructuredSelection) event.getSelection();
        Object firstElem = sel.getFirstElement();

        // Matching is by exact canonical name, so contributions declared for a superclass or
        // interface of the element are not found.
        String clsName = type.getCanonicalName();

        // A null first element from an empty selection fails isInstance and stops here.
        if (!type.isInstance(firstElem))
            return;
        
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint extPt = reg
                .getExtensionPoint("org.eclipse.ui.popupMenus");
        // Every matching contribution is run, so the same id under several contributions runs the
        // action more than once.
        for (IConfigurationElement elem : extPt.getConfigurationElements())
        {
            if (clsName.equals(elem.getAttribute("objectClass")))
            {
                for (IConfigurationElement actElem : elem.getChildren())
                {
                    if (actionId.equals(actElem.getAttribute("id")))
                    {
                        try
                        {
                            IObjectActionDelegate action = (IObjectActionDelegate) actElem
                                    .createExecutableExtension("class");
                            @SuppressWarnings("serial")
                            Action a = new Action(){};
                            action.selectionChanged(a, sel);
                            if (a.isEnabled())
                                action.run(a);
                        }
                        catch (CoreException e)
                        {
                            logger
                                    .error(
                                            "Could not run double-click action for popup for "
                                                    + type + "/" + actionId, e);
                        }
                    }
                }
            }
        }
    }
}
