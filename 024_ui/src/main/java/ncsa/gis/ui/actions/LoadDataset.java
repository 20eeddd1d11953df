package ncsa.gis.ui.actions;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.ScenarioDatasetProperties;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.NoScenarioException;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.util.UIUtils;
import ncsa.gis.ui.views.ScenariosView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action for loading a dataset from a repository into the currently
 * selected scenario.
 */
public class LoadDataset extends MultiTypeAction {

    private final Logger logger = Logger.getLogger(this.getClass());
    private DatasetProperties properties;
    
    public void run(IAction action) {
        // properties is non-null only when selectionChanged chose a repository dataset that is not
        // already in a scenario.
        if (properties == null) {
            return;
        }

        try {
            // Make sure a scenario is selected
            Scenario scenario = ScenarioManager.getScenarioManager().getSelectedScenario();
            if (scenario == null) {
                // This is caught below so that the user sees the no-scenario message instead of an
                // exception.
                throw new NoScenarioException();
            }
            
            // Actually load the dataset (after checking the friendly name)
            Dataset dataset = UIUtils.loadDataset(getShell(), scenario, properties.getDatasetUniqueId());
            
            // Add the dataset to the scenario (after figuring out its properties)
            UIUtils.addDatasetToScenario(getShell(), scenario, dataset);
            
            // Update view
            ScenariosView view = (ScenariosView) getWindow().getActivePage().findView(ScenariosView.ID);
            // The Scenarios view may not be open on the active page; findView then returns null
            // and the refresh is skipped.
            if (view != null) {
            	view.refresh();
            }
        } catch (NoScenarioException ee) {
            String msg = Messages.getString("LoadDataset.noScenarioSelected"); //$NON-NLS-1$
            logger.error(msg);
            ErrorMessage.showSimpleErrorDlg
                (getShell(),
                    msg, Messages.getString("LoadDataset.noScenarioSelectedDetail")); //$NON-NLS-1$
        } catch (DatasetCreationException dce) {
        	// A creation or addition failure ends the action here, with no refresh and no dialog
        	// from this method.
        	return;
        } catch (DatasetAdditionException dce2) {
        	return;
        }
    }
    
    public void selectionChanged(IAction action, ISelection s) {
        // The action starts disabled. Every branch that does not enable it also clears properties,
        // so run never acts on an earlier choice.
        action.setEnabled(false);
        if (s.isEmpty()) {
            // We have a null selection.  Forget everything.
            properties = null;
            return;
        }

        // Only dataset properties from a repository can be loaded
        IStructuredSelection structuredSel = (IStructuredSelection) s;
        Object firstElement = structuredSel.getFirstElement();
        // Only the first element of the selection is considered.
        if (firstElement instanceof DatasetProperties) {
            // Exclude datasets that are in a scenario - these are already loaded!!
            if (!(firstElement instanceof ScenarioDatasetProperties)) {
                this.properties = (DatasetProperties) firstElement;
                action.setEnabled(true);  
            } else {
                this.properties = null;
            }
        }
        else {
            // We have a selection but it's not a dataset.
            // *Clear* anything that we may have previously selected
            this.properties = null;
        }
    }
}
