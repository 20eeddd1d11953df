/*
 * Plugin activator that keeps the running instance in a static field and registers two icons in
 * the plugin's image registry, so other UI code can fetch them by key through getImage.
 */
package ncsa.maeviz.hazard.ui.osgi;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	
	public static final String ICONS = "icons/";	
	public static final String KEY_SEARCH = "search.gif";
	public static final String KEY_LOOKUP = "lookup.gif";
	
	public static final String PLUGIN_ID = "ncsa.maeviz.hazard.ui"; //$NON-NLS-1$

	@Override
	protected void initializeImageRegistry(ImageRegistry reg)
	{
		// Each icon is stored under its file name and loaded from the icons folder, so the key is
		// also the path suffix; for example, KEY_SEARCH loads icons/search.gif.
		reg.put (KEY_LOOKUP, getImageDescriptor (ICONS + KEY_LOOKUP));
		reg.put (KEY_SEARCH, getImageDescriptor (ICONS + KEY_SEARCH));
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static Image getImage (String key)
	{
		return getDefault().getImageRegistry().get (key);
	}	

	private static Activator plugin;
	
	public Activator() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		// After stop, getDefault returns null, so getImage must not be called until a new instance
		// is constructed.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

}
