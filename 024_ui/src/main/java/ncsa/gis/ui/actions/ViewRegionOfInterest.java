/*
 * Shows the region of interest of the scenario that owns the selected RegionOfInterest, then
 * refreshes the target part when it implements Refreshable. setActivePart keeps the part for its
 * shell and for the refresh. selectionChanged keeps the first selected element as the region, and
 * run asks that region's scenario to view it.
 */
package ncsa.gis.ui.actions;

import ncsa.eclipse.core.interfaces.Refreshable;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.locations.RegionOfInterest;
import ncsa.gis.ui.util.ErrorMessage;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Views the region of interest of the scenario that owns the selected
 * {@link RegionOfInterest}.
 * 
 * 
 */
public class ViewRegionOfInterest implements IObjectActionDelegate {

    private final Logger logger = Logger.getLogger(getClass());

    private IWorkbenchPart targetPart;
    private RegionOfInterest roi;

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
        
    }

    @Override
    public void run(IAction action) {
        if (roi == null) {
            return;
        }
        try {
            // A DatasetAdditionException is reported as a mismatch with the existing region of
            // interest. It is logged and shown in a dialog on the part's shell, and the refresh
            // below runs either way.
            roi.getScenario().viewRegionOfInterest();
        } catch(DatasetAdditionException e) {
            String msg = "Dataset does not match with existing region of interest";

            logger.error(msg, e);
            ErrorMessage.showSimpleErrorDlg(targetPart.getSite().getShell(),
                    msg, Messages.getString("LoadDataset.errorLoadingDatasetDetail")); //$NON-NLS-1$
        }
        if(targetPart instanceof Refreshable) {
            ((Refreshable)targetPart).refresh();
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        IStructuredSelection sel = (IStructuredSelection) selection;
        if (sel.isEmpty()) {
            this.roi = null;
        }
        // The first element is cast without a type check, so any other element type throws
        // ClassCastException. An empty selection yields null, which run treats as nothing to do.
        this.roi = (RegionOfInterest) sel.getFirstElement();
    }

}
