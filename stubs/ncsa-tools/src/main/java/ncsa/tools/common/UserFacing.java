/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common), which no registry serves.
 * Written from its callers in this project.
 */
package ncsa.tools.common;

import org.dom4j.Element;

/**
 * An object that is saved to and restored from a dom4j element.
 */
public interface UserFacing {

	/**
	 * @return the object written as a new, detached element.
	 */
	Element asElement();

	/**
	 * Sets this object's state from the given element, as written by {@link #asElement()}.
	 */
	void initializeFromElement(Element element);
}
