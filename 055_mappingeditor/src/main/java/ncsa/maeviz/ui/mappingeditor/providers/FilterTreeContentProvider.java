package ncsa.maeviz.ui.mappingeditor.providers;

import ncsa.maeviz.ui.mappingeditor.types.MappingTreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Only MappingTreeNode elements have children or parents. Anything else is treated as a parentless
 * leaf.
 */
public class FilterTreeContentProvider implements ITreeContentProvider {
    
	/**
	 * Returns the children of the given element.
	 *
	 * @param elem the element
	 * @return an array of child elements; this must not return <code>null</code>; 
	 * return an empty array if there are no children.
	 */
	public Object[] getChildren(Object elem) {
		if (elem instanceof MappingTreeNode) {
			MappingTreeNode node = (MappingTreeNode) elem;
			return node.getChildren();
		} else {
			// The viewer contract requires an empty array, never null.
			return new Object[] {};
		}
	}

	/**
	 * Returns the parent of the given element.
	 *
	 * @param elem the element
	 * @return the parent, or <code>null</code> if it has none
	 */
	public Object getParent(Object elem) {
		if (elem instanceof MappingTreeNode) {
			MappingTreeNode node = (MappingTreeNode) elem;
			return node.getParent();
		} else {
			return null;
		}
	}

	/**
	 * Returns whether the given element has children.
	 *
	 * @param elem the element
	 * @return <code>true</code> if the given element has child elements, and
	 * <code>false</code> if it has no children
	 */
	public boolean hasChildren(Object elem) {
		// Builds the full child array just to count it.
		if (getChildren(elem).length > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the child elements of the given parent element.
	 * <p>
	 * The difference between this method and <code>getChildren</code> is
	 * that <code>getChildren</code> is used to obtain the children of a 
	 * <em>visible</em> node in the viewer's tree.  <code>getElements</code>
	 * is used to obtain the unfiltered children of the <em>invisible</em>
	 * root of the tree. For more details please see <code>AbstractTreeViewer</code>
	 * </p>
	 *
	 * @param parent the parent element
	 * @return an array of elements; this must not return <code>null</code>; 
	 * return an empty array if there are no elements
	 */
	public Object[] getElements(Object parent) {
		// Top-level items are the input's children, so any input that is not a MappingTreeNode
		// shows an empty tree.
		return getChildren(parent);
	}

	public void dispose() {
		// Nothing to do
	}

	/**
	 * Nothing is cached from the input, so a new input needs no cleanup.
	 */
	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
		// Nothing to do
	}

}
