/*
 * Toggles the visibility of the selected map layers. selectionChanged enables the action and keeps
 * the selection only when its first element is a GISMapLayer. run then toggles each layer in that
 * selection through the scenario manager's selected scenario.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.GISMapLayer;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Toggle the visibility of the selected {@link Dataset} layer checkbox.
 */
public class ToggleLayerVisibility extends MultiTypeAction {

    private final Logger logger = Logger.getLogger(getClass());

    private IStructuredSelection selection;

    @Override
    public void run(IAction action) {
        if (selection == null || selection.isEmpty()) {
            return;
        }

        // Elements that aren't GISMapLayers are skipped. Each layer's dataset is toggled in the
        // scenario manager's selected scenario, which need not be the scenario the layer belongs
        // to.
        for (Object obj : selection) {
            if (obj instanceof GISMapLayer) {
                GISMapLayer layer = (GISMapLayer) obj;
                Dataset dataset = layer.getDataset();
                ScenarioManager.getScenarioManager().getSelectedScenario().toggleVisibility((RenderableDataset) dataset);
            }
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection.isEmpty()) {
            action.setEnabled(false);
            this.selection = null;
        } else {
            Object member = ((IStructuredSelection) selection).getFirstElement();
            if (member instanceof GISMapLayer) {
                action.setEnabled(true);
                this.selection = (IStructuredSelection) selection;
            } else {
                action.setEnabled(false);
                this.selection = null;
            }
        }

    }

}
