package ncsa.gis.ui.actions;

import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action to move a layer down.
 */
public class LayerDown extends LayerAction {

    private final Logger logger = Logger.getLogger(this.getClass());
    
    /**
     * Derived LayerAction classes that are attached to
     * a menu or button must implement this function
     * that gets called automatically by ScenariosView
     * 
     * @param action The action to be attached to the menu or button.
     */
    @Override
    protected void wrappedRun(IAction action) {
        // Move this layer down
        layer.getScenario().down(layer.getDataset());
        // The tree is refreshed first and the moved layer is then selected again in the rebuilt
        // view.
        view.refresh();
        view.setSelectedLayer(layer);
    }

    /**
     * Derived layer action classes must override this method to act
     * on the clicking of a tree node and add the action but be careful
     * against ignoring the setting if you set it to true 
     * when there is no layer 
     * 
     * @param action The layer action being performed
     * @param sel the special IStructuredSelection used by Eclipse
     */
    @Override
    protected void wrappedSelectionChanged(IAction action,
            IStructuredSelection sel) {

        Scenario scenario = view.getSelectedScenario();
        // With no selected scenario, the action keeps the enabled state that LayerAction gave it.
        if (scenario == null) {
            logger.debug("No scenario selected");
            return;
        }
        
        // If the layer cannot move down, then disable this action
        if (!scenario.canMoveDown(layer.getDataset())) {
            action.setEnabled(false);
        } else {
            action.setEnabled(true);
        }
    }
}
