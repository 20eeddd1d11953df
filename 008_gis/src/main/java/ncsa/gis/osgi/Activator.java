package ncsa.gis.osgi;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The ncsa.gis bundle's plug-in class; it gives its bundle and preferences to the code that reads
 * them.
 */
public class Activator extends Plugin
{
	private static Activator plugin;

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the started plug-in, or null before it is started.
	 */
	public static Activator getDefault()
	{
		return plugin;
	}
}
