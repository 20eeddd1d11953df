package ncsa.gis.reports.ui;

import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "ncsa.gis.reports.ui"; //$NON-NLS-1$

    /** Icons path */
    public static final String ICONS = "icons/";

    /**
     * Registry keys double as icon file names: each image is loaded from ICONS + key, for example
     * "icons/report_run.png".
     */
    public static final String KEY_REPORT_RUN = "report_run.png";
    public static final String KEY_REPORT_ADD = "report_add.png";

	// The shared instance
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// The report templates are kept beside the other managers' state, as UIPlugin sets it.
		ReportTemplateManager.getInstance().setStateLocation(
				UIPlugin.getDefault().getPreferenceStore().getString("managerStatePathPreference"));
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null once stopping begins, and getImage
		// would then throw a NullPointerException.
		plugin = null;
		super.stop(context);
	}

    @Override
    protected void initializeImageRegistry(ImageRegistry registry) {
        super.initializeImageRegistry(registry);

        // The image registry is filled once, when first requested. getImage returns null for any
        // key not put here.
        registry.put(KEY_REPORT_RUN, getImageDescriptor(ICONS + KEY_REPORT_RUN));
        registry.put(KEY_REPORT_ADD, getImageDescriptor(ICONS + KEY_REPORT_ADD));
    }
    
    /**
     * Returns an image descriptor for the given filenames.
     * 
     * @param taskIcon the filename of the task icon
     * @return the image descriptor for the given filenames
     */
    public static ImageDescriptor getImageDescriptor(String taskIcon) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, taskIcon);
    }

    public static Image getImage(String key) {
        return getDefault().getImageRegistry().get(key);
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
