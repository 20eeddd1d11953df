/*
 * Feeds a tree viewer from Dom4jTreeNode wrappers and leaves children, parent and hasChildren to
 * the node itself; any other object is a leaf with no parent. The input is treated as the root, so
 * getElements returns the input's children.
 */
package ncsa.eclipse.core.providers;

import java.util.Arrays;

import ncsa.eclipse.core.types.Dom4jTreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider for Dom4jTreeNode hierarchies.
 */
public class UpdateableTreeViewContentProvider implements ITreeContentProvider {
    public Object[] getElements(Object rootElement) {
        return getChildren(rootElement);
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof Dom4jTreeNode) {
            // Prints the child list to standard output on every call, before returning it.
            System.out.println(Arrays.asList(((Dom4jTreeNode) parentElement).getChildren()));
            return ((Dom4jTreeNode) parentElement).getChildren();
        }
        return new Object[0];
    }

    public Object getParent(Object element) {
        if (element instanceof Dom4jTreeNode) {
            return ((Dom4jTreeNode) element).getParent();

        }
        return null;
    }

    public boolean hasChildren(Object element) {
        if (element instanceof Dom4jTreeNode) {
            return ((Dom4jTreeNode) element).hasChildren();
        }
        return false;
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

}
