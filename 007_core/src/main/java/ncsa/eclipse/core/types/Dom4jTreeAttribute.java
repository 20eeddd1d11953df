/*
 * Wraps a dom4j attribute as a tree node with no children. Deleting it overwrites the attribute
 * value with a marker string and makes the parent rebuild its child list.
 */
package ncsa.eclipse.core.types;

import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Node;

public final class Dom4jTreeAttribute extends Dom4jTreeNode {
    public Dom4jTreeAttribute(Node node) {
        super( node );
    }

    @Override
    protected List wrapChildren() {
        return null;
    }
    
    @Override
    public void delete() {
        deleted = true;
        Attribute attr = (Attribute)getNode();
        attr.setValue( "ncsa.updateable.deleted" );
        // parent must already be set by the parent's wrapChildren, or this line throws
        // NullPointerException.
        parent.children = parent.wrapChildren();
    }
}
