/*
 * Test helper shared by every module's tests (published in the ncsa.tools test-jar). It builds the
 * Equinox extension registry outside OSGi from the plugin.xml files on the test classpath, so that
 * Platform.getExtensionRegistry() answers as it does in the running program.
 */
package ncsa.tools.test;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;

/**
 * Call {@link #install()} before a test looks up extensions.
 * <p>
 * Every "plugin.xml" at a classpath root (a module's target/classes or test-classes, or a bundle jar)
 * is contributed. Its contributor is the Bundle-SymbolicName of the META-INF/MANIFEST.MF at the same
 * root, so the extension ids it declares get the same namespace as in the program. The bundle's
 * localization file (plugin.properties unless Bundle-Localization says otherwise) translates its
 * "%key" values.
 */
public class PluginRegistry {

	private static final Logger logger = Logger.getLogger(PluginRegistry.class);

	private static final String PLUGIN_XML = "plugin.xml";
	private static final String MANIFEST = "META-INF/MANIFEST.MF";
	private static final String DEFAULT_LOCALIZATION = "plugin";

	private static IExtensionRegistry registry;

	/**
	 * Builds the registry and makes it the default one. Later calls do nothing.
	 */
	public static synchronized void install() {
		if (registry != null)
			return;
		Object masterToken = new Object();
		Object userToken = new Object();
		final IExtensionRegistry built = RegistryFactory.createRegistry(null, masterToken, userToken);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = PluginRegistry.class.getClassLoader();
		try {
			for (Enumeration<URL> e = loader.getResources(PLUGIN_XML); e.hasMoreElements();)
				contribute(built, e.nextElement(), masterToken);
		} catch (IOException e) {
			throw new IllegalStateException("Could not list the plugin.xml files", e);
		}
		try {
			RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
				public IExtensionRegistry getRegistry() {
					return built;
				}
			});
		} catch (CoreException e) {
			throw new IllegalStateException("A default extension registry is already set", e);
		}
		registry = built;
	}

	private static void contribute(IExtensionRegistry target, URL pluginXml, Object token) throws IOException {
		String s = pluginXml.toString();
		String root = s.substring(0, s.length() - PLUGIN_XML.length());
		Manifest manifest = manifest(new URL(root + MANIFEST));
		String name = manifest == null ? null : symbolicName(manifest);
		if (name == null) {
			logger.warn("No Bundle-SymbolicName beside " + s + "; it is left out");
			return;
		}
		InputStream in = pluginXml.openStream();
		try {
			boolean added = target.addContribution(in, ContributorFactorySimple.createContributor(name), false, s,
					translations(root, manifest), token);
			if (!added)
				logger.warn("The registry did not take " + s);
		} finally {
			in.close();
		}
	}

	private static Manifest manifest(URL url) {
		try {
			InputStream in = url.openStream();
			try {
				return new Manifest(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static String symbolicName(Manifest manifest) {
		String name = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		if (name == null)
			return null;
		int semicolon = name.indexOf(';');
		return (semicolon < 0 ? name : name.substring(0, semicolon)).trim();
	}

	/**
	 * The bundle's localization file (Bundle-Localization, by default "plugin") with a ".properties"
	 * ending; a key it lacks stays untranslated, as in OSGi.
	 */
	private static ResourceBundle translations(String root, Manifest manifest) {
		String localization = manifest.getMainAttributes().getValue("Bundle-Localization");
		if (localization == null)
			localization = DEFAULT_LOCALIZATION;
		try {
			InputStream in = new URL(root + localization + ".properties").openStream();
			try {
				return new LenientBundle(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static class LenientBundle extends PropertyResourceBundle {

		LenientBundle(InputStream in) throws IOException {
			super(in);
		}

		public Object handleGetObject(String key) {
			Object value = super.handleGetObject(key);
			return value != null ? value : "%" + key;
		}
	}
}
