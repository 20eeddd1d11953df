/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.eclipse.descriptors), which no
 * registry serves. Written from its callers in this project.
 */
package ncsa.tools.common.eclipse.descriptors.types;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Manifest;

import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Finds the extensions contributed to an extension point in the Eclipse extension registry, wraps
 * them in descriptors and creates the objects they name.
 * <p>
 * Each top-level configuration element of an extension is one descriptor. It is found by its "id"
 * attribute (the ById methods), by its "tag" attribute (getDescriptor, createNew, exists) or by any
 * attribute (getDescriptorForAttribute). Objects are created from the "class" attribute unless
 * another attribute is named.
 */
public class BaseDescriptorHelper {

	private static final Logger logger = Logger.getLogger(BaseDescriptorHelper.class);

	private static final String MANIFEST = "META-INF/MANIFEST.MF";

	/**
	 * @return one descriptor of the given class for each configuration element contributed to the
	 *         extension point, in registry order; empty when there are none.
	 */
	public static BaseDescriptor[] getDescriptorsForId(String extensionPoint, Class<? extends BaseDescriptor> descriptorClass) {
		IConfigurationElement[] elements = getElements(extensionPoint);
		List<BaseDescriptor> result = new ArrayList<BaseDescriptor>(elements.length);
		for (int i = 0; i < elements.length; i++) {
			BaseDescriptor descriptor = newDescriptor(elements[i], descriptorClass);
			if (descriptor != null)
				result.add(descriptor);
		}
		return result.toArray(new BaseDescriptor[result.size()]);
	}

	public static BaseDescriptor[] getDescriptorsForId(String extensionPoint) {
		return getDescriptorsForId(extensionPoint, BaseDescriptor.class);
	}

	/**
	 * @return the descriptor whose id is the given id.
	 * @throws UnknownExtensionException when the extension point has no such descriptor.
	 */
	public static <T extends BaseDescriptor> T getDescriptorById(String id, String extensionPoint, Class<T> descriptorClass)
			throws UnknownExtensionException {
		BaseDescriptor[] descriptors = getDescriptorsForId(extensionPoint, descriptorClass);
		for (int i = 0; i < descriptors.length; i++) {
			if (id != null && id.equals(descriptors[i].getId()))
				return descriptorClass.cast(descriptors[i]);
		}
		throw new UnknownExtensionException("No extension with id " + id + " at " + extensionPoint);
	}

	/**
	 * @return the descriptor whose tag is the given tag.
	 * @throws UnknownExtensionException when the extension point has no such descriptor.
	 */
	public static <T extends BaseDescriptor> T getDescriptor(String tag, String extensionPoint, Class<T> descriptorClass)
			throws UnknownExtensionException {
		BaseDescriptor[] descriptors = getDescriptorsForId(extensionPoint, descriptorClass);
		for (int i = 0; i < descriptors.length; i++) {
			if (tag != null && tag.equals(descriptors[i].getTag()))
				return descriptorClass.cast(descriptors[i]);
		}
		throw new UnknownExtensionException("No extension with tag " + tag + " at " + extensionPoint);
	}

	/**
	 * @return the descriptor whose tag is the given tag, or null when there is none.
	 */
	public static BaseDescriptor getDescriptor(String tag, String extensionPoint) {
		try {
			return getDescriptor(tag, extensionPoint, BaseDescriptor.class);
		} catch (UnknownExtensionException e) {
			return null;
		}
	}

	/**
	 * @return the first descriptor whose element has the attribute with the given value.
	 * @throws UnknownExtensionException when the extension point has no such descriptor.
	 */
	public static <T extends BaseDescriptor> T getDescriptorForAttribute(String attribute, String value, String extensionPoint,
			Class<T> descriptorClass) throws UnknownExtensionException {
		BaseDescriptor[] descriptors = getDescriptorsForId(extensionPoint, descriptorClass);
		for (int i = 0; i < descriptors.length; i++) {
			if (value != null && value.equals(descriptors[i].getElement().getAttribute(attribute)))
				return descriptorClass.cast(descriptors[i]);
		}
		throw new UnknownExtensionException("No extension with " + attribute + "=" + value + " at " + extensionPoint);
	}

	/**
	 * @return whether the extension point has a descriptor with the given tag.
	 */
	public static boolean exists(String tag, String extensionPoint) {
		return getDescriptor(tag, extensionPoint) != null;
	}

	/**
	 * @return the tag of the descriptor whose "class" attribute names the given class.
	 * @throws UnknownExtensionException when no descriptor names that class.
	 */
	public static String getTagForClass(String className, String extensionPoint) throws UnknownExtensionException {
		BaseDescriptor descriptor = getDescriptorForAttribute(BaseDescriptor.ATTR_CLASS, className, extensionPoint,
				BaseDescriptor.class);
		return descriptor.getTag();
	}

	/**
	 * Creates a new instance of the class named by the descriptor with the given tag.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createNew(String tag, String extensionPoint) throws UnknownExtensionException {
		return (T) create(getDescriptor(tag, extensionPoint, BaseDescriptor.class));
	}

	/**
	 * Creates a new instance of the class named by the descriptor with the given id.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createNewById(String id, String extensionPoint) throws UnknownExtensionException {
		return (T) create(getDescriptorById(id, extensionPoint, BaseDescriptor.class));
	}

	/**
	 * Creates a new instance of the class named by the descriptor's "class" attribute.
	 */
	public static Object createFrom(BaseDescriptor descriptor) throws CoreException {
		return createFromAttribute(BaseDescriptor.ATTR_CLASS, descriptor);
	}

	/**
	 * Creates a new instance of the class named by the given attribute of the descriptor.
	 */
	public static Object createFromAttribute(String attribute, BaseDescriptor descriptor) throws CoreException {
		return descriptor.getElement().createExecutableExtension(attribute);
	}

	private static Object create(BaseDescriptor descriptor) throws UnknownExtensionException {
		try {
			return createFrom(descriptor);
		} catch (CoreException e) {
			throw new UnknownExtensionException("Could not create the class of extension " + descriptor.getId(), e);
		}
	}

	/**
	 * @return the URL of the resource the descriptor with the given id names in the given attribute.
	 * @throws UnknownExtensionException when the extension point has no such descriptor.
	 */
	public static URL getResourceUrl(String id, String extensionPoint, String attribute) throws UnknownExtensionException {
		return getResourceUrl(attribute, getDescriptorById(id, extensionPoint, BaseDescriptor.class));
	}

	public static URL getResourceUrl(String attribute, BaseDescriptor descriptor) {
		return getResourceUrl(attribute, descriptor.getElement());
	}

	/**
	 * @return the URL of the resource whose path, relative to the contributing bundle's root, is the
	 *         value of the given attribute; null when the attribute or the resource is missing.
	 */
	public static URL getResourceUrl(String attribute, IConfigurationElement element) {
		String path = element.getAttribute(attribute);
		if (path == null)
			return null;
		String contributor = element.getContributor().getName();
		if (Platform.isRunning()) {
			Bundle bundle = Platform.getBundle(contributor);
			if (bundle != null)
				return FileLocator.find(bundle, new Path(path), null);
		}
		return findOnClasspath(contributor, path);
	}

	/**
	 * Outside OSGi: the resource under the classpath root whose manifest names the contributor, else
	 * the first one the class loader finds.
	 */
	private static URL findOnClasspath(String contributor, String path) {
		while (path.startsWith("/"))
			path = path.substring(1);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null)
			loader = BaseDescriptorHelper.class.getClassLoader();
		try {
			for (Enumeration<URL> e = loader.getResources(MANIFEST); e.hasMoreElements();) {
				URL manifestUrl = e.nextElement();
				if (!contributor.equals(symbolicName(manifestUrl)))
					continue;
				String s = manifestUrl.toString();
				URL url = new URL(s.substring(0, s.length() - MANIFEST.length()) + path);
				if (resourceExists(url))
					return url;
			}
		} catch (IOException e) {
			logger.warn("Could not search the classpath for " + path, e);
		}
		return loader.getResource(path);
	}

	private static String symbolicName(URL manifestUrl) {
		try {
			InputStream in = manifestUrl.openStream();
			try {
				String name = new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName");
				if (name == null)
					return null;
				int semicolon = name.indexOf(';');
				return (semicolon < 0 ? name : name.substring(0, semicolon)).trim();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean resourceExists(URL url) {
		try {
			url.openStream().close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static IConfigurationElement[] getElements(String extensionPoint) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			logger.warn("No extension registry; nothing is contributed to " + extensionPoint);
			return new IConfigurationElement[0];
		}
		return registry.getConfigurationElementsFor(extensionPoint);
	}

	private static BaseDescriptor newDescriptor(IConfigurationElement element, Class<? extends BaseDescriptor> descriptorClass) {
		try {
			BaseDescriptor descriptor = descriptorClass.getDeclaredConstructor().newInstance();
			descriptor.element = element;
			descriptor.init();
			return descriptor;
		} catch (ReflectiveOperationException e) {
			logger.error("Could not create a " + descriptorClass.getName() + " for " + element.getName(), e);
			return null;
		}
	}
}
