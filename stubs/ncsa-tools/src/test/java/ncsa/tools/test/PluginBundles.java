/*
 * Test helper: makes Platform.getBundle answer outside OSGi as it does in the running program, for
 * code that reads files from its bundle. Shared by every module's tests through the ncsa.tools test-jar.
 */
package ncsa.tools.test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Call {@link #install()} before the code under test looks up a bundle.
 * <p>
 * Starts an Equinox framework in a temporary folder with one bundle for each classpath root (a
 * module's target/classes or a bundle jar) whose META-INF/MANIFEST.MF names a Bundle-SymbolicName.
 * The bundle has that name and no requirements, and its Bundle-ClassPath is the root itself, so
 * Platform.getBundle(name).getResource(path) gives the file of that module or jar. The runtime's
 * platform is then started on the framework.
 */
public class PluginBundles {

	private static final String MANIFEST = "META-INF/MANIFEST.MF";

	private static Framework framework;

	/**
	 * Later calls do nothing.
	 */
	public static synchronized void install() {
		if (framework != null)
			return;
		try {
			File storage = Files.createTempDirectory("bundles").toFile();
			Map<String, String> config = new HashMap<String, String>();
			config.put(Constants.FRAMEWORK_STORAGE, new File(storage, "framework").getPath());
			Framework started = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
			started.start();
			BundleContext context = started.getBundleContext();
			Set<String> names = new HashSet<String>();
			names.add(context.getBundle(0).getSymbolicName());
			for (Enumeration<URL> e = PluginBundles.class.getClassLoader().getResources(MANIFEST); e.hasMoreElements();) {
				URL url = e.nextElement();
				String name = symbolicName(url);
				String root = root(url);
				if (name == null || root == null || !names.add(name))
					continue;
				Manifest manifest = new Manifest();
				Attributes main = manifest.getMainAttributes();
				main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
				main.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
				main.putValue(Constants.BUNDLE_SYMBOLICNAME, name);
				main.putValue(Constants.BUNDLE_CLASSPATH, "\"external:" + root + "\"");
				File dir = new File(storage, name);
				new File(dir, "META-INF").mkdirs();
				OutputStream out = new FileOutputStream(new File(dir, MANIFEST));
				try {
					manifest.write(out);
				} finally {
					out.close();
				}
				context.installBundle("reference:" + dir.toURI());
			}
			started.adapt(FrameworkWiring.class).resolveBundles(null);
			InternalPlatform.getDefault().start(context);
			framework = started;
		} catch (Exception e) {
			throw new IllegalStateException("Could not start the bundles", e);
		}
	}

	private static String symbolicName(URL url) {
		try {
			InputStream in = url.openStream();
			try {
				String name = new Manifest(in).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
				return name == null ? null : name.split(";")[0].trim();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The folder or jar file the manifest is in; null for other kinds of URL.
	 */
	private static String root(URL url) throws Exception {
		String s = url.toString();
		if (s.startsWith("file:"))
			return new File(new URL(s.substring(0, s.length() - MANIFEST.length())).toURI()).getPath();
		if (s.startsWith("jar:file:"))
			return new File(new URL(s.substring(4, s.indexOf("!/"))).toURI()).getPath();
		return null;
	}
}
