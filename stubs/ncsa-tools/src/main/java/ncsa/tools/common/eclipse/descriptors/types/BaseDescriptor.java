/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.eclipse.descriptors), which no
 * registry serves. Written from its callers in this project.
 */
package ncsa.tools.common.eclipse.descriptors.types;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The plain data of one extension's configuration element: its "id", "name" and "tag"
 * attributes. Subclasses read more attributes in {@link #init()}.
 */
public class BaseDescriptor {

	public static final String ATTR_ID = "id";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_TAG = "tag";
	public static final String ATTR_CLASS = "class";

	protected IConfigurationElement element;
	protected String id;
	protected String name;
	protected String tag;

	public BaseDescriptor() {
	}

	public BaseDescriptor(IConfigurationElement element) {
		this.element = element;
		init();
	}

	/**
	 * Reads the descriptor's attributes from its element.
	 */
	public void init() {
		id = getAttribute(element, ATTR_ID, null);
		name = getAttribute(element, ATTR_NAME, null);
		tag = getAttribute(element, ATTR_TAG, null);
	}

	/**
	 * @return the attribute's value, or defaultValue when the element does not have it.
	 */
	protected static String getAttribute(IConfigurationElement element, String attribute, String defaultValue) {
		String value = element.getAttribute(attribute);
		return value == null ? defaultValue : value;
	}

	public IConfigurationElement getElement() {
		return element;
	}

	public void setElement(IConfigurationElement element) {
		this.element = element;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Each lookup makes a new descriptor, so two descriptors are the same when they read the same
	 * configuration element (a viewer can then select the one a later lookup returns).
	 */
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())
			return false;
		BaseDescriptor other = (BaseDescriptor) o;
		return element == null ? other.element == null : element.equals(other.element);
	}

	public int hashCode() {
		return element == null ? 0 : element.hashCode();
	}
}
