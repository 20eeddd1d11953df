/*
 * Shows a fragility dataset in the fragility set view from a workbench selection. selectionChanged
 * accepts either fragility dataset properties or a fragility dataset, which it converts to
 * properties, and stores them; init or setActivePart supplies the hosting view. run reloads the
 * dataset from the registry by its unique id, opens the fragility set view and passes the dataset
 * in. The fragility chart adapter also hands this delegate a view and properties through an action
 * helper.
 */
package ncsa.maeviz.ui.actions;

import ncsa.gis.Dataset;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.registry.RegistryHelper;
import ncsa.gis.util.DatasetUtils;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.types.FragilityDatasetProperties;
import ncsa.maeviz.ui.views.FragilitySetView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class ViewFragility implements IObjectActionDelegate,
        IViewActionDelegate {

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Properties from the latest accepted selection; null makes run return without doing anything.
     */
    private FragilityDatasetProperties properties;

    /**
     * Hosting view, used to reach the active page and to give the error dialog a shell.
     */
    private IViewPart view;

    /**
     * Constructor for ViewFragility.
     */
    public ViewFragility() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart viewPart) {
        this.view = viewPart;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // The cast assumes this delegate is only attached to view parts.
        this.view = (IViewPart) targetPart;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        if (properties == null) return;
        
        try {
            // Loading by unique id means run needs only the properties, not the selected object
            // itself.
            Dataset dataset = RegistryHelper.loadDataset(properties
                    .getDatasetUniqueId());

            FragilitySetView fragilitySetView = (FragilitySetView) this.view
                    .getSite().getWorkbenchWindow().getActivePage()
                    .showView(FragilitySetView.ID);
            // If the loaded dataset is not a FragilityDataset, this throws. Here failures are
            // logged and shown in an error dialog.
            fragilitySetView.setFragilityDataset((FragilityDataset) dataset);

        } catch (Throwable e) {
            logger.error("Failed", e);
            // With no view set the dialog gets a null parent shell.
            MessageDialog.openError(view != null ? view.getSite().getShell() : null,
                    "Error", "Could not show fragility dataset: " + e.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Disabled first, so the action is only enabled when properties are found below.
        action.setEnabled(false);

        if (selection.isEmpty()) {
            properties = null;
            return;
        }

        IStructuredSelection ss = (IStructuredSelection) selection;
        Object obj = ss.getFirstElement();
        
        // A selected dataset is turned into properties so both selection kinds pass through the
        // same check below.
        if (obj instanceof FragilityDataset) {
            try {
                obj = DatasetUtils.createPropertiesFromDataset((Dataset)obj);
            } catch (DatasetCreationException e) {
                // On failure obj still holds the dataset, and the check below decides whether the
                // action is enabled.
                logger.error("Could not get properties from dataset for showing fragility curve", e);
            }
        }

        if (obj instanceof FragilityDatasetProperties) {
            properties = (FragilityDatasetProperties) obj;
            action.setEnabled(true);
        } else {
            properties = null;
        }
    }
}
