/*
 * run asks the renderer view to show its control help. The selection plays no part, so
 * selectionChanged does nothing and the action's enabled state is never changed here.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.ui.views.RendererView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;

public class ShowRenderControlHelp extends MultiTypeAction implements
        IViewActionDelegate {

    @Override
    public void run(IAction action) {
        ((RendererView)this.view).showControlHelp(false);
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
