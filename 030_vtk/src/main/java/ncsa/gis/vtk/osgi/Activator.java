package ncsa.gis.vtk.osgi;

import ncsa.gis.vtk.preferences.VTKPreferenceInitializer;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the 3D view: the plug-in the 3D wizard pages keep their settings in. It sets
 * the 3D preference defaults when the bundle starts.
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ncsa.gis.vtk"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The 3D defaults go into the GIS UI plug-in's store, whose default node is not this
		// bundle's, so an initializer registered by this bundle would not run for it.
		new VTKPreferenceInitializer().initializeDefaultPreferences();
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
}
