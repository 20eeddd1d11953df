/*
 * Shows one fragility set, chosen in the workbench, in the fragility view. selectionChanged keeps
 * the first selected element when it is a fragility set, and init or setActivePart supplies the
 * hosting view. run opens the fragility view, copies axis labels and title from the dataset
 * metadata when the host is the fragility set view, and then passes the set over. Failures are
 * logged and reported with text from the package resource bundle.
 */
package ncsa.maeviz.ui.actions;

import ncsa.gis.metadata.Metadata;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.maeviz.metadata.FragilityMetadata;
import ncsa.maeviz.types.FragilitySet;
import ncsa.maeviz.ui.views.FragilitySetView;
import ncsa.maeviz.ui.views.FragilityView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class ViewFragilitySet implements IObjectActionDelegate, IViewActionDelegate {
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Set from the latest selection; null when the first selected element is not a fragility set,
     * which makes run return early.
     */
    private FragilitySet set;

    /**
     * Hosting view; run checks whether it is a fragility set view to find metadata for labels.
     */
    private IViewPart view;

    /**
     * Constructor for ViewFragilitySet.
     */
    public ViewFragilitySet() {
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
        this.view = (IViewPart)targetPart;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        if (set == null) return;
        
        try {
            FragilityView fragilityView = (FragilityView)this.view.getSite()
                    .getWorkbenchWindow().getActivePage().showView(FragilityView.ID);

            // From any other host, setLabels is not called.
            if (view instanceof FragilitySetView) {
                Metadata md = ((FragilitySetView)view).getDataset().getMetadata();
                // Only fragility metadata carries the axis and title fields read here.
                if (md != null && md instanceof FragilityMetadata) {
                    FragilityMetadata fragilityMetadata = (FragilityMetadata)md;
                    fragilityView.setLabels(fragilityMetadata.getXAxisLabel(), fragilityMetadata.getYAxisLabel(), fragilityMetadata.getTitleField());
                }
            }
            fragilityView.setFragilitySet(set);
        } catch (Throwable e) {
            logger.error("Failed", e);
            // A key missing from the bundle appears as the key wrapped in exclamation marks.
            ErrorMessage.showSimpleErrorDlg(this.view, Messages.getString(
            	"ViewFragilitySet.noProjectSelected"), Messages //$NON-NLS-1$
                    .getString("ViewFragilitySet.mustSelectProject")); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Disabled first, so only a fragility set as first element enables it.
        action.setEnabled(false);

        if (selection.isEmpty()) {
            set = null;
            return;
        }

        IStructuredSelection ss = (IStructuredSelection)selection;
        // Later elements of a multiple selection are ignored.
        Object obj = ss.getFirstElement();

        if (obj instanceof FragilitySet) {
            set = (FragilitySet)obj;
            action.setEnabled(true);
        } else {
            set = null;
        }
    }
}
