/*
 * Clears the regular filter of the layer stored by selectionChanged. It then removes that layer
 * and reinserts it at the same index in the scenario's map context.
 */
package ncsa.gis.ui.actions;

import ncsa.gis.types.GISMapLayer;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.opengis.filter.Filter;

/**
 * Removes the regular filter from the selected layer.
 */
public class ClearFilter extends MultiTypeAction {

	/** Logging **/
	private static final Logger logger = Logger.getLogger(ClearFilter.class);
	
	private GISMapLayer gisLayer;
	
	@Override
	public void run(IAction action) {
		// Nothing happens until selectionChanged has stored a layer.
		if(this.gisLayer == null){
			return;
		}
		
		this.gisLayer.setRegularFilter(null);

		// Re-add the layer at the same position so the map picks up the change
		int index = gisLayer.getScenario().getMapContext().indexOf(gisLayer);

		gisLayer.getScenario().getMapContext().removeLayer(index);
		gisLayer.getScenario().getMapContext().addLayer(index, gisLayer);	
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// A null selection forgets the stored layer but leaves the enabled state unchanged.
		if(selection == null){
			this.gisLayer = null;
			return;
		}
		

		IStructuredSelection iSelection = (IStructuredSelection)selection;
		Object selected = iSelection.getFirstElement();
		// The action is enabled only for a layer whose regular filter is non-null and not
		// Filter.INCLUDE; any other selection disables the action but keeps the last stored layer.
		if(selected instanceof GISMapLayer){
			this.gisLayer = (GISMapLayer)selected;
			if(gisLayer.getRegularFilter() != null && !gisLayer.getRegularFilter().equals(Filter.INCLUDE)){
				action.setEnabled(true);
			} else {
				action.setEnabled(false);
			}
			return;
		}
		action.setEnabled(false);
	}
}
