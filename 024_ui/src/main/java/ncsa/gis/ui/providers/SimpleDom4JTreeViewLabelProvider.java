package ncsa.gis.ui.providers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.ui.UIPlugin;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Simple label provider for a dom4j tree.
 * 
 *
 */
public class SimpleDom4JTreeViewLabelProvider extends LabelProvider {
	/**
	 * Each entry is a regular expression. String.matches must match the whole attribute name, not
	 * a part of it.
	 */
	private List<String> titleAttributes = new LinkedList<String>();
	public SimpleDom4JTreeViewLabelProvider() {}
	
	/**
	 * Creates the provider with one title attribute pattern.
	 * @param s the title attribute pattern.
	 */
	public SimpleDom4JTreeViewLabelProvider(String s) {
		addTitleAttribute(s);
	}
	
	/**
	 * Adds a regular expression matching attribute names used as element titles.
	 * @param s the attribute name pattern
	 */
	public void addTitleAttribute(String s) {
		titleAttributes.add(s);
	}
	
	@Override
	public String getText(Object element) {
		if (element instanceof Element) {
			List<?> elements = ((Element) element).attributes();
			// Attributes are scanned in element order and patterns in insertion order. The first
			// attribute that matches any pattern and has a non-empty value wins. Example: patterns
			// "name","id" on id="7" name="x" give "id:7".
			for(Iterator<?> i = (elements).iterator(); i.hasNext();) {
				Attribute attribute = (Attribute) i.next();
				for (Iterator<String> j = titleAttributes.iterator(); j.hasNext();) {
					String titlePattern = j.next();

					if (attribute.getName().matches(titlePattern)) {
						String val = attribute.getValue();
						if(val != null && val.length() > 0)
							return attribute.getName() + ":" + val;
					}
				}
			}
			// With no matching non-empty attribute, the element's own name is shown.
			return ((Element) element).getName();
		} else if (element instanceof Attribute) {
			String name = ((Attribute) element).getName();
			String value = ((Attribute) element).getValue();
			return name + ": " + value;
		} else {
			return "(Element)";
		}
	}

	public Image getImage(Object element) {
		if (element instanceof Element)
			return imgForKey("folder.gif");
		else if (element instanceof Attribute)
			return imgForKey("textdoc.gif");
		else
			return null;
	}
	
	public Image imgForKey(String key) {
		return UIPlugin.getDefault().getImageRegistry().get(key);
	}
}
