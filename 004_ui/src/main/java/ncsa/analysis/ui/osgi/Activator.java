/*
 * Plug-in activator for the analysis UI. It keeps its instance in a static field from construction
 * until stop. On start it points the default-set manager at a state path taken from the shared UI
 * plug-in's preferences. It registers the plug-in's icons under their file names as keys, and its
 * static helpers resolve plug-in-relative paths and fetch images from that registry.
 */
package ncsa.analysis.ui.osgi;

import ncsa.gis.defaults.DefaultSetManager;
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
	public static final String PLUGIN_ID = "ncsa.analysis.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	/**
	 * Folder prefix joined to each key to form the path inside the plug-in, e.g. ICONS +
	 * KEY_SEARCH gives "icons/search.gif".
	 */
	public static final String ICONS = "icons/";

	public static final String KEY_ASTERISK_ORANGE = "asterisk_orange.png";

	public static final String KEY_BULLET_GREEN = "bullet_green.png";

	public static final String KEY_BULLET_STAR = "bullet_star.png";

	public static final String KEY_ANALYSIS = "cog.png";

	public static final String KEY_DATASET_PARAMETER = "dataset_parameter.png";

	public static final String KEY_ATTRIBUTE_PARAMETER = "attribute_parameter.png";

	public static final String KEY_STRINGMAP_PARAMETER = "stringmap_parameter.png";

	public static final String KEY_SEARCH = "search.gif";

	/**
	 * Same file name as KEY_ANALYSIS, so both constants name one registry key.
	 */
	public static final String KEY_EXECUTE_ANALYIS = "cog.png";

	public static final String KEY_QUESTION_MARK = "help-browser.png";
	
	public static final String KEY_CANCEL = "cancel.png";

	public static final String KEY_DOCUMENT = "document.png";

	public static final String KEY_MULTI_DOCUMENT = "documentMultiple.png";
	
	public static final String KEY_MULTI_ANALYSES = "multi_analyses.png";
	
	public static final String KEY_RUN ="lrun_obj.gif";
	
	public static final String KEY_ANALYSIS_RESULT = "analysisResult.png";
	
    public static final String KEY_EXCLAMATION = "exclamation.png";
    
    public static final String KEY_RESET = "arrow_rotate_clockwise.png";    
	
	/**
	 * The constructor
	 */
	public Activator() {
		// Set on construction, so getDefault works even before start runs; stop sets it back to
		// null.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Called only after super.start has completed.
		initializeDefaultSetManager();
	}

	private void initializeDefaultSetManager(){
	   	 // Reads the shared UI plug-in's preference store, not this plug-in's own; getString gives
	   	 // an empty string when the preference has no value.
	   	 String path = UIPlugin.getDefault().getPreferenceStore().getString("managerStatePathPreference");
		 DefaultSetManager.getInstance().setStateLocation(path);
	}
	
    /** Registers the plug-in's icons */
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
            // Registry keys are the bare file names, while the descriptors are built from the
            // paths prefixed with "icons/".
            reg.put(KEY_SEARCH, getImageDescriptor(ICONS + KEY_SEARCH));
            reg.put(KEY_ANALYSIS, getImageDescriptor(ICONS + KEY_ANALYSIS));
            reg.put(KEY_ASTERISK_ORANGE, getImageDescriptor(ICONS + KEY_ASTERISK_ORANGE));
            reg.put(KEY_BULLET_GREEN, getImageDescriptor(ICONS + KEY_BULLET_GREEN));
            reg.put(KEY_BULLET_STAR, getImageDescriptor(ICONS + KEY_BULLET_STAR));
            reg.put(KEY_EXECUTE_ANALYIS, getImageDescriptor(ICONS + KEY_EXECUTE_ANALYIS));
            reg.put(KEY_QUESTION_MARK, getImageDescriptor(ICONS + KEY_QUESTION_MARK));
            reg.put(KEY_CANCEL, getImageDescriptor(ICONS + KEY_CANCEL));
            reg.put(KEY_DATASET_PARAMETER, getImageDescriptor(ICONS + KEY_DATASET_PARAMETER));
            reg.put(KEY_ATTRIBUTE_PARAMETER, getImageDescriptor(ICONS + KEY_ATTRIBUTE_PARAMETER));
            reg.put(KEY_STRINGMAP_PARAMETER, getImageDescriptor(ICONS + KEY_STRINGMAP_PARAMETER));
            reg.put(KEY_DOCUMENT, getImageDescriptor(ICONS + KEY_DOCUMENT));
            reg.put(KEY_MULTI_DOCUMENT, getImageDescriptor(ICONS + KEY_MULTI_DOCUMENT));
            reg.put(KEY_MULTI_ANALYSES, getImageDescriptor(ICONS + KEY_MULTI_ANALYSES));
            reg.put(KEY_RUN, getImageDescriptor(ICONS + KEY_RUN));
            reg.put(KEY_ANALYSIS_RESULT, getImageDescriptor(ICONS + KEY_ANALYSIS_RESULT));
            reg.put(KEY_EXCLAMATION, getImageDescriptor(ICONS + KEY_EXCLAMATION));
            reg.put(KEY_RESET, getImageDescriptor(ICONS + KEY_RESET));
    }
    
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop runs, so getDefault returns null from the moment stopping
		// begins.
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

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Looks the path up inside the bundle identified by PLUGIN_ID and returns null when no
		// such resource exists.
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	public static Image getImage(String key){
		// The registry creates the image from the descriptor stored under this key in
		// initializeImageRegistry, and gives null for an unregistered key. This needs a live
		// instance, because getDefault returns null after stop.
		return getDefault().getImageRegistry().get(key);
	}
}
