package ncsa.gis.reports.ui.editor;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle of the report editor. Its image registry
 * holds the palette icons of the report elements.
 */
public class Activator extends AbstractUIPlugin {

	// The shared instance
	private static Activator plugin;

	public Activator() {
		// published here, so the palette finds the image registry as soon as the plug-in exists
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
}
