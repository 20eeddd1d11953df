package ncsa.eclipse.core.types;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ncsa.tools.common.util.UserFacingUtils;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

public abstract class Dom4jTreeNode {
    protected Node node;
    protected Dom4jTreeNode parent;
    
    /* In override-able code, a TreeNode CANNOT access its own children because the TreeNode is constructed within 
     * a constructor, i.e. before the object has been constructed.  Therefore, the child
     * TreeWrappers have to be introspected from the underlying node object and not stored in the children list.
     */
    protected List children;
    
    private static final Dom4jTreeNodeSorter sorter = new Dom4jTreeNodeSorter();
    
    protected boolean deleted;
    
    public Dom4jTreeNode(Node node) {
        this.node = node;
        // wrapChildren is an override called from this constructor, so subclass fields are not yet
        // initialised when it runs.
        children = wrapChildren();
    }
    
    protected abstract List wrapChildren();
    
    public Node getNode() {
        return node;
    }
    
    public Dom4jTreeNode[] getChildren() {
        if (children == null)
            return null;
        // Sorts a fresh array on each call; the children list keeps its original order.
        Dom4jTreeNode[] ret = (Dom4jTreeNode[])children.toArray(new Dom4jTreeNode[0]);
        Arrays.sort(ret, sorter);
        return ret;
    }
    
    /**
     * @return the parent
     */
    public Dom4jTreeNode getParent() {
        return parent;
    }
    
    /**
     * @param parent the parent to set
     */
    public void setParent(Dom4jTreeNode parent) {
        this.parent = parent;
    }

    public boolean hasChildren() {
        if (children != null && children.size() > 0)
            return true;
        return false;
    }
    
    public boolean isDeleted() {
        return deleted;
    }
    public abstract void delete();

    public Element asLeaf() {
        if (node == null)
            return null;
        return UserFacingUtils.createLeaf(node);
    }

    @Override
    public String toString() {
        // Shows the node's id, or "null" when no node is wrapped.
        return node == null ? "null" : UserFacingUtils.getId(node);
    }

    /**
     * Orders attributes before elements, then compares by node name.
     */
    private static class Dom4jTreeNodeSorter implements Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 instanceof Dom4jTreeNode && o2 instanceof Dom4jTreeNode) {
                Dom4jTreeNode tw1 = (Dom4jTreeNode)o1;
                Dom4jTreeNode tw2 = (Dom4jTreeNode)o2;
                Node node1 = tw1.getNode();
                Node node2 = tw2.getNode();
                String name1 = node1.getName();
                String name2 = node2.getName();

                if (node1 instanceof Attribute && node2 instanceof Element)
                    return -1;
                if (node2 instanceof Attribute && node1 instanceof Element)
                    return 1;

                return name1.compareTo(name2);
            }
            // Objects that are not tree nodes compare as equal.
            return 0;
        }

    }
}
