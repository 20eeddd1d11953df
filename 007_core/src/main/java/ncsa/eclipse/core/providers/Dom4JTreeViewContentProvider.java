/*
 * Feeds a JFace tree viewer from dom4j: the children of an element are its attributes followed by
 * its child elements. Anything else, attributes included, is a leaf.
 */
package ncsa.eclipse.core.providers;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider exposing the attributes and child elements of dom4j elements.
 */
public class Dom4JTreeViewContentProvider implements ITreeContentProvider {
    public Object[] getElements(Object rootElement) {
        return getChildren(rootElement);
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof Element) {
            Element element = (Element) parentElement;
            List elemList = new ArrayList();
            // Attributes come first, so for <a x="1"><b/></a> the children of a are [x, b].
            elemList.addAll(element.attributes());
            elemList.addAll(element.elements());
            return elemList.toArray();
        }
        return new Object[0];
    }

    public Object getParent(Object element) {
        // No parent is computed, so the viewer cannot walk upward from a node.
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element instanceof Element) {
            Element node = (Element) element;

            // Child elements are checked first; an element with only attributes still reports
            // children, which matches getChildren.
            List child = node.elements();
            if (child != null && child.size() > 0)
                return true;
            else {
                List attr = ((Element) element).attributes();
                if (attr != null)
                    return (attr.size() > 0);
            }
        }
        return false;
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
