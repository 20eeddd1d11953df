/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * An element of a script, with the wrappers of its child elements, made once so that a loop does
 * not walk the document again on every pass.
 */
public class ElementWrapper {

	private Element element;

	private List<ElementWrapper> childWrappers;

	public ElementWrapper(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	/**
	 * @return the wrappers of the child elements, in document order
	 */
	public synchronized List<ElementWrapper> getChildWrappers() {
		if (childWrappers == null) {
			childWrappers = new ArrayList<ElementWrapper>();
			for (Iterator<?> i = element.elementIterator(); i.hasNext();) {
				childWrappers.add(new ElementWrapper((Element) i.next()));
			}
		}
		return childWrappers;
	}
}
