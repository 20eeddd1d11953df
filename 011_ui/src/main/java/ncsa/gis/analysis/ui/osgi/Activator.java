package ncsa.gis.analysis.ui.osgi;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the GIS analysis wizards: the plug-in the wizard pages keep their settings
 * in, and the icons of their buttons.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ncsa.gis.analysis.ui"; //$NON-NLS-1$

	public static final String ICONS = "icons/"; //$NON-NLS-1$

	public static final String KEY_SEARCH = "search.gif"; //$NON-NLS-1$

	public static final String KEY_EXECUTE_ANALYSIS = "applications-system.png"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/** Registers the icons under their file names, which are the keys the pages ask for. */
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		reg.put(KEY_SEARCH, imageDescriptorFromPlugin(PLUGIN_ID, ICONS + KEY_SEARCH));
		reg.put(KEY_EXECUTE_ANALYSIS, imageDescriptorFromPlugin(PLUGIN_ID, ICONS + KEY_EXECUTE_ANALYSIS));
	}
}
