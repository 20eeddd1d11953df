/*
 * Shows the map context of a selected renderer context in the context properties view.
 * selectionChanged enables the action only when the first selected element is a RendererContext,
 * and it keeps that context's map context. run opens the view through the workbench window of the
 * inherited view and sets the map context as its input.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.types.RendererContext;
import ncsa.gis.ui.views.ContextPropertiesView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PartInitException;
import org.geotools.map.MapContext;

public class ShowProperties extends MultiTypeAction {

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Null unless the first selected element was a RendererContext. It is reset on every selection
     * change, so a previous context is never shown.
     */
    private MapContext context;

    @Override
    public void run(IAction action) {
        if (context == null) {
            return;
        }
        try {
            // showView is called without a secondary id, so there is a single properties view that
            // receives each new input; if it can't be created, the error is logged.
            ContextPropertiesView view = (ContextPropertiesView) this.view.getViewSite()
                    .getWorkbenchWindow()
                    .getActivePage()
                    .showView(ContextPropertiesView.ID);
            view.setInput(context);
        } catch (PartInitException e) {
            logger.error("Failed to create view", e);
        }

    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        IStructuredSelection sel = (IStructuredSelection) selection;
        if (sel.isEmpty()) {
            action.setEnabled(false);
            this.context = null;
        } else {
            // Enabled only for a RendererContext, as only it supplies a map
            // context.
            Object o = sel.getFirstElement();
            action.setEnabled(o instanceof RendererContext);
            this.context = null;
            if (o instanceof RendererContext) {
                this.context = ((RendererContext)o).getMapContext();
            }

        }
    }
}
