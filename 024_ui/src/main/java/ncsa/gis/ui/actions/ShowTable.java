/*
 * Opens a table view for the inherited layer field and passes that layer to it, with one view
 * instance per layer. wrappedSelectionChanged adds nothing to the inherited selection handling.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.ui.views.TableView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ShowTable extends LayerAction {

    private final Logger logger = Logger.getLogger(getClass());

    @Override
    protected void wrappedRun(IAction action) {
        IWorkbenchWindow window = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        try {
            TableView view = null;
            // The secondary id is the layer's hash code, so each layer gets its own table view and
            // running again for the same layer reuses that view.
            IViewPart part = window
                    .getActivePage()
                    .showView(TableView.ID, Integer.toString(layer.hashCode()),
                            IWorkbenchPage.VIEW_ACTIVATE);
            if (part instanceof TableView) {
                view = (TableView) part;
            }
            view.setLayer(layer);
            // A layer with no features only logs a warning, and the view still receives the layer.
            // Any exception, including one raised while fetching features, is logged and printed.
            if (layer.getFeatureSource().getFeatures().size() == 0) {
                logger.warn("No features");
            }
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void wrappedSelectionChanged(IAction action,
            IStructuredSelection sel) {

    }

}
