/*
 * Opens the filter-creation wizard for a selected map layer, then refreshes the view if it is a
 * ManagerView. selectionChanged stores the first selected GISMapLayer and enables the action. run
 * uses that stored layer, with the shell and view taken from the inherited getShell and getView.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.views.ManagerView;
import ncsa.gis.ui.wizards.createfilter.CreateFilterWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewPart;

/**
 * Class to bring up the Filter Dataset Wizard.
 */
public class FilterDataset extends MultiTypeAction {

    private static final Logger logger = Logger.getLogger(FilterDataset.class);

    private GISMapLayer layer;
    
    /**
     * Constructor
     */
    public FilterDataset() {
        super();
    }

    /**
     * Bring up the filter dataset wizard and set it running
     * @param action the action that brought up the wizard
     */
    public void run(IAction action) {
    	if (layer == null) {
    		return;
    	}
    	CreateFilterWizard wiz = new CreateFilterWizard(layer);
    	WizardDialog dlg = new WizardDialog(getShell(), wiz);
		dlg.open();
		
		// The dialog's open() blocks until the wizard is closed, so the refresh runs afterwards,
		// whichever button closed it.
		IViewPart view = getView();
		if (view != null && view instanceof ManagerView) {
			((ManagerView) view).refresh();
		}
    }

    public void selectionChanged(IAction action, ISelection s) {
		if (s == null) {
			layer = null;
			return;
		}
		
		IStructuredSelection sel = (IStructuredSelection)s;
		Object obj = sel.getFirstElement();
		// When the first element is not a layer, the action is disabled but the layer stored
		// earlier is left in place.
		if (obj instanceof GISMapLayer) {
			layer = (GISMapLayer)obj;
			action.setEnabled(true);
		} else {
			action.setEnabled(false);
		}
	}
}
