/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript;

import java.util.HashMap;
import java.util.Map;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Finds the class that runs a script element by the element's name, through the extension point
 * {@value #EXT_PT}. Each contribution maps a tag to a class:
 * 
 * <pre>
 * &lt;extension point="ncsa.tools.ogrescript.tasks"&gt;
 *    &lt;task tag="for-each" class="ncsa.tools.ogrescript.tasks.container.ForEach"/&gt;
 *    &lt;type tag="raster-point" class="..."/&gt;
 * &lt;/extension&gt;
 * </pre>
 * 
 * A task class extends OgreScriptTask; a type is any class with a public no-argument constructor,
 * made as a value of a script (e.g. in a declare). The element name of a contribution does not
 * matter, only its tag and class.
 */
public class TaskRegistry {

	public static final String EXT_PT = "ncsa.tools.ogrescript.tasks";

	private static IExtensionRegistry cachedFor;

	private static Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	/**
	 * @return a new instance of the class registered for the tag
	 * @throws ScriptExecutionException if no class is registered for it or it cannot be made
	 */
	public static Object newInstance(String tag) throws ScriptExecutionException {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null) {
			throw new ScriptExecutionException("No extension registry to find <" + tag + "> in");
		}
		Class<?> known;
		synchronized (classes) {
			if (registry != cachedFor) {
				classes.clear();
				cachedFor = registry;
			}
			known = classes.get(tag);
		}
		try {
			if (known != null) {
				return known.getDeclaredConstructor().newInstance();
			}
			IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXT_PT);
			for (int i = 0; i < elements.length; i++) {
				if (tag.equals(elements[i].getAttribute("tag"))) {
					Object instance = elements[i].createExecutableExtension("class");
					synchronized (classes) {
						classes.put(tag, instance.getClass());
					}
					return instance;
				}
			}
		} catch (CoreException e) {
			throw new ScriptExecutionException("Cannot make the class registered for <" + tag + ">", e);
		} catch (Exception e) {
			throw new ScriptExecutionException("Cannot make the class registered for <" + tag + ">", e);
		}
		throw new ScriptExecutionException("Nothing is registered for <" + tag + "> at " + EXT_PT);
	}
}
