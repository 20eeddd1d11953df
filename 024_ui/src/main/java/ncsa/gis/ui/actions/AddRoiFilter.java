/*
 * Turns a region-of-interest filter on or off for the selected map layers. selectionChanged stores
 * the selection and sets the check state from the first layer. run then adds or clears the filter
 * on every selected layer, according to that check state.
 */
package ncsa.gis.ui.actions;

import java.util.Iterator;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.util.DatasetUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.opengis.filter.Filter;

public class AddRoiFilter implements IObjectActionDelegate {

  private final Logger logger = Logger.getLogger(getClass());

  private IWorkbenchPart targetPart;
  private IStructuredSelection selection;
  
  /**
   * Take note of the target part.
   */
  @Override
  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    this.targetPart = targetPart;
  }

  @Override
  public void run(IAction action) {
    // Nothing to do without a selection
    if (selection == null) {
      return;
    }
    
    // Each element is cast to GISMapLayer, so the selection must contain only layers.
    for(Iterator it = selection.iterator(); it.hasNext();) {
      GISMapLayer layer = (GISMapLayer)it.next();
      if (action.isChecked()) {
        // The filter is built from the region of interest of the layer's scenario.
        layer.setRoiFilter(DatasetUtils.createRoiFilter(layer.getScenario().getRegionOfInterest(), layer));
      } else {
        layer.setRoiFilter(null);
      }
    }
  }

  @Override
  public void selectionChanged(IAction action, ISelection sel) {
    if (sel.isEmpty()) {
      // Disable and forget current selection
      action.setEnabled(false);
      selection = null;
    } else {
      action.setEnabled(true);
      selection = (IStructuredSelection) sel;
      GISMapLayer layer = (GISMapLayer)selection.getFirstElement();
      // The action is checked only when the first layer has a filter other than Filter.INCLUDE; a
      // null filter and INCLUDE both count as off.
      action.setChecked(
          layer.getRoiFilter()!=null 
          && !layer.getRoiFilter().equals(Filter.INCLUDE));
    }
  }
  
} // end of AddRoiFilter.java
