package ncsa.maeviz.lifeline.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in class of the lifeline analysis wizards; their pages keep their settings in its
 * dialog settings.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "ncsa.maeviz.lifeline.ui"; //$NON-NLS-1$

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

	public static Activator getDefault() {
		return plugin;
	}
}
