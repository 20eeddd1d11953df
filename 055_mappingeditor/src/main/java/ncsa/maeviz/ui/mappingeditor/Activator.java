package ncsa.maeviz.ui.mappingeditor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle and holds the mapping editor's icons.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ncsa.maeviz.ui.mappingeditor"; //$NON-NLS-1$

	public static final String ICONS = "icons/"; //$NON-NLS-1$

	public static final String KEY_SEARCH = "search.gif"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/** Registers the plug-in's icons, each under its file name in ICONS */
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		reg.put(KEY_SEARCH, getImageDescriptor(ICONS + KEY_SEARCH));
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
