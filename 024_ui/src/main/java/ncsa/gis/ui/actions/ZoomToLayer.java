/*
 * Zooms to the inherited layer by asking the scenario that owns that layer to do the zoom.
 */
package ncsa.gis.ui.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Zoom to the selected layer in its scenario.
 * 
 */
public class ZoomToLayer extends LayerAction {

    private final Logger logger = Logger.getLogger(getClass());

    @Override
    protected void wrappedRun(IAction action) {
        layer.getScenario().zoomToLayer(layer);
    }

    @Override
    protected void wrappedSelectionChanged(IAction action,
            IStructuredSelection selection) {
        // When the view has no selected scenario, this only logs a debug message; the action's
        // state is not changed here.
        if (view.getSelectedScenario() == null) {
            logger.debug("No scenario selected");
            return;
        }

    }

}
