package ncsa.eclipse.core.monitors;

import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

/**
 * Monitor helper class that looks up the widget associated with a monitor.
 * 
 * @see BaseMonitor
 * @see BaseMonitorWidget
 */
public class MonitorHelper {
	
	

	/**
	 * Creates the widget mapped to the monitor's id and binds the monitor to it;
	 * returns null if no mapping exists.
	 */
	public static BaseMonitorWidget getWidgetForMonitor(BaseMonitor monitor) {
		BaseMonitorWidget widget = null;
		// monitor must not be null.
		String id = monitor.getId();
		try {
			// The mapped class must extend BaseMonitorWidget, or the cast throws
			// ClassCastException.
			widget = (BaseMonitorWidget) BaseDescriptorHelper.createNew( id, BaseMonitorWidget.EXT_PT );
			widget.setMonitor( monitor );
		} catch (UnknownExtensionException e) {
			// An unknown id is only printed and null is returned, so callers must check the
			// result.
			e.printStackTrace();
		}
		return widget;
	}
}
