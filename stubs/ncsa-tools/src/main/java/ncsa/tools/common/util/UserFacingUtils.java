/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.util), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Helpers for the elements that UserFacing objects are saved to: ids, copies, deletion marks and
 * lists of strings.
 */
public class UserFacingUtils {

	public static final String ATTR_ID = "id";
	public static final String ATTR_LABEL = "label";
	public static final String TAG_LIST = "list";
	public static final String TAG_ITEM = "item";

	/** The value a deleted attribute is given, and the prefix of the namespace a deleted element gets. */
	public static final String DELETED = "ncsa.updateable.deleted";

	/**
	 * @return an element's "id" attribute, or its name when it has none; any other node's name.
	 */
	public static String getId(Node node) {
		if (node instanceof Element) {
			String id = ((Element) node).attributeValue(ATTR_ID);
			if (id != null)
				return id;
		}
		return node.getName();
	}

	/**
	 * @return whether the node carries the deletion mark: an attribute whose value is the mark, or an
	 *         element that declares the mark's namespace.
	 */
	public static boolean isDeleted(Node node) {
		if (node instanceof Attribute)
			return DELETED.equals(((Attribute) node).getValue());
		if (node instanceof Element)
			return ((Element) node).getNamespaceForPrefix(DELETED) != null;
		return false;
	}

	/**
	 * @return a detached deep copy of the element with the given id and, when not null, label.
	 */
	public static Element copy(Element element, String label, String id) {
		Element copy = element.createCopy();
		copy.addAttribute(ATTR_ID, id);
		if (label != null)
			copy.addAttribute(ATTR_LABEL, label);
		return copy;
	}

	/**
	 * @return a detached element without child elements: an element's name, attributes and text, or
	 *         an element named after any other node holding its text.
	 */
	public static Element createLeaf(Node node) {
		if (node instanceof Element) {
			Element source = (Element) node;
			Element leaf = DocumentHelper.createElement(source.getQName());
			for (Iterator it = source.attributeIterator(); it.hasNext();) {
				Attribute attr = (Attribute) it.next();
				leaf.addAttribute(attr.getQName(), attr.getValue());
			}
			String text = source.getTextTrim();
			if (text.length() > 0)
				leaf.setText(text);
			return leaf;
		}
		Element leaf = DocumentHelper.createElement(node.getName());
		leaf.setText(node.getText());
		return leaf;
	}

	/**
	 * Adds to parent a child element named "list" holding one "item" element per string.
	 */
	public static Element serializeStringList(Element parent, List<String> values) {
		return serializeStringList(parent, values, TAG_LIST);
	}

	/**
	 * Adds to parent a child element of the given name holding one "item" element per string.
	 */
	public static Element serializeStringList(Element parent, List<String> values, String name) {
		Element list = parent.addElement(name);
		if (values != null) {
			for (Iterator<String> it = values.iterator(); it.hasNext();)
				list.addElement(TAG_ITEM).setText(it.next());
		}
		return list;
	}

	/**
	 * @return the strings of the "item" children of an element written by serializeStringList; empty
	 *         for null.
	 */
	public static List<String> deserializeStringList(Element list) {
		List<String> values = new ArrayList<String>();
		if (list == null)
			return values;
		for (Iterator it = list.elementIterator(TAG_ITEM); it.hasNext();)
			values.add(((Element) it.next()).getText());
		return values;
	}
}
