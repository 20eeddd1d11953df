package ncsa.eclipse.core;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import ncsa.eclipse.core.appenders.SessionLogAppender;
import ncsa.eclipse.core.interfaces.ISessionLog;
import ncsa.eclipse.core.log.SessionLog;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class CorePlugin extends AbstractUIPlugin  {

	/**
	 * ID is the fully qualified class name, which is not the bundle id passed to
	 * imageDescriptorFromPlugin below.
	 */
	public static final String  ID = CorePlugin.class.getName();
	
	// The shared instance
	private static CorePlugin plugin;

	/**
	 * Convenience Task manager ids
	 */
	public static final String IMG_COMPLETE = "complete_tsk.gif"; //$NON-NLS-1$

	/**
	 * Convenience Task manager ids
	 */
	public static final String IMG_WAITING = "waiting_tsk.gif"; //$NON-NLS-1$

	/**
	 * Convenience Task manager ids
	 */
	public static final String IMG_INCOMPLETE = "incomplete_tsk.gif"; //$NON-NLS-1$

	/**
	 * Convenience Task manager ids
	 */
	public static final String IMG_ERROR = "showerr_tsk.gif";
	
	/**
	 * Convenience Task manager ids
	 */
	public static final String IMG_WARNING = "showwarn_tsk.gif";

	public static final String IMG_SHOW_EXCEPTION  = "exception_details.gif";
	
	public static final String IMG_REQUIRED = "required.png";

	public static final String IMG_UP = "go-up.png";
	
	public static final String IMG_DOWN = "go-down.png";
	
	
	/**
	 * Resource bundle.
	 */
	private ResourceBundle resourceBundle;
	
	/**
	 * Logger to use
	 */
	private ISessionLog log;

	/**
	 * Appender added to the root logger while the plugin is active
	 */
	private SessionLogAppender appender;

	/**
	 * The constructor
	 */
	public CorePlugin() {
		// The constructor publishes this instance so the static helpers can reach it through
		// getDefault.
		plugin = this;	
	}

	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The null check keeps a repeated start on this instance from adding a second appender to
		// the root logger, which would record every event twice.
		if (this.log == null) {
			this.log = new SessionLog();

			// add session log appender to Logger.
			this.appender = new SessionLogAppender(this.log);
			Logger.getRootLogger().addAppender(this.appender);
		}
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		if (this.appender != null) {
			Logger.getRootLogger().removeAppender(this.appender);
			this.appender = null;
		}
		this.log = null;
		super.stop(context);
		// Until the bundle starts again, getDefault returns null, so the static helpers getImage
		// and getResourceString must not be called.
		plugin = null;
		resourceBundle = null;
	}

	/**
	 * Returns the resource bundle for this plugin
	 * @return <code>ResourceBundle</code>
	 */
	public ResourceBundle getResourceBundle() {
		try {
			// The bundle is loaded on first use; stop clears it, so the next call loads it again.
			if (resourceBundle == null)
				resourceBundle = ResourceBundle
						.getBundle("ncsa.eclipse.core.CorePluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle leaves the field null, so every later call retries the lookup.
			resourceBundle = null;
		}
		return resourceBundle;
	}
	
	/**
	 * Returns an image from the plugin
	 * @param key ID for the image
	 * @return
	 */
	public static Image getImage(String key) {
		// The registry is built on first use through initializeImageRegistry.
		return CorePlugin.getDefault().getImageRegistry().get(key);
	}

	/**
	 * Gives access to <code>SessionLog</code> for use outside the
	 * plugin.
	 * @return
	 */
	public ISessionLog getSessionLog() {
		return this.log;
	}
	
	/**
	 * Returns the shared instance
	 */
	public static CorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the resource bundle at the given key
	 * @param key
	 * @return
	 */
	public static String getResourceString(String key) {
		CorePlugin cp = CorePlugin.getDefault();
		ResourceBundle bundle = cp.getResourceBundle();
		try {
			// With no bundle or no entry, the key itself comes back, e.g. "title" for a missing
			// "title".
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("ncsa.eclipse.core", path);
	}

	/**
	 * Make sure all the images are initialized
	 */
	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		
		// Each id equals its file name, so callers pass the IMG_ constant straight to getImage.
		registerImage(reg, IMG_COMPLETE, "complete_tsk.gif");
		registerImage(reg, IMG_INCOMPLETE, "incomplete_tsk.gif");
		registerImage(reg, IMG_WAITING, "waiting_tsk.gif");
		registerImage(reg, IMG_ERROR, "showerr_tsk.gif");
		registerImage(reg, IMG_WARNING, "showwarn_tsk.gif");
		registerImage(reg, IMG_SHOW_EXCEPTION, "exception_details.gif");
		registerImage(reg, IMG_REQUIRED, "required.png");
		registerImage(reg, IMG_UP, "go-up.png");
		registerImage(reg, IMG_DOWN, "go-down.png");
	}
	
	/**
	 * Register an entry into the image repository 
	 * @param id Image ID, path to the image
	 */
	private void registerImage(ImageRegistry reg, String id, String relPath)  {
		try {
			final String prePath = "icons/";
			String path = prePath + relPath;
			// Paths resolve under icons/ in this bundle; a missing file gives a null URL, leaves
			// the id unregistered, and getImage then returns null.
			URL url = getBundle().getEntry(path);
			if( null != url )
				reg.put(id, ImageDescriptor.createFromURL(url));
		} catch(Exception e) { e.printStackTrace(); }
	}
}
