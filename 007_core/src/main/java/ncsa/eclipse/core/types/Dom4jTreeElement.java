/*
 * Wraps a dom4j element as a tree node whose children are wrappers for its attributes followed by
 * its child elements, skipping those marked deleted. Adding a child, setting an attribute,
 * deleting or copying changes the underlying element, and the affected wrapper then rebuilds its
 * child list so the wrappers match the element. Deleted and newly added elements are flagged by a
 * namespace declaration with a marker prefix, rather than by removing or tagging nodes otherwise.
 */
package ncsa.eclipse.core.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ncsa.tools.common.util.UserFacingUtils;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;

public class Dom4jTreeElement extends Dom4jTreeNode {

    public Dom4jTreeElement(Node node) {
        super(node);
    }

    @Override
    protected List wrapChildren() {
        Node node = getNode();
        // A null node leaves children null, and getChildren then returns null.
        if (node == null)
            return null;
        if (!(node instanceof Element))
            throw new IllegalArgumentException("Dom4jTreeElement must wrap an element node");
        
        Element elt = (Element)node;
        List children = new ArrayList();
        
        for (Iterator iter = elt.attributes().iterator(); iter.hasNext();) { 
            Attribute attr = (Attribute) iter.next();
            // Attributes for which UserFacingUtils.isDeleted holds are left out of the children.
            if ( UserFacingUtils.isDeleted(attr) ) {
                continue;
            }
            
            Dom4jTreeAttribute attrW = new Dom4jTreeAttribute(attr);
            attrW.setParent(this);
            children.add(attrW);
        }
        for (Iterator iter = elt.elementIterator(); iter.hasNext();) {
            Element childElt = (Element) iter.next();
            // An element counts as deleted once its deleted-marker prefix resolves to a namespace,
            // which delete adds.
            if ( childElt.getNamespaceForPrefix("ncsa.updateable.deleted") != null ) {
                continue;
            }

            // Each child wrapper builds its own children in its constructor, so wrapping recurses
            // over the whole subtree.
            Dom4jTreeElement eltW = new Dom4jTreeElement(childElt);
            eltW.setParent(this);
            children.add(eltW);
        }
        return children;
    }

    public void addChildElement(Element child) {
        // The marker namespace flags the child as newly added before it is attached.
        child.add( new Namespace("ncsa.updateable.new", "true") );
        ( (Element)getNode() ).add(child);
        // Rebuilt after every change so that children matches the element's current attributes and child elements.
        children = wrapChildren();
    }

    public void setAttribute(String name, String value) {
        Element elem = (Element)getNode();
        Attribute attr = elem.attribute(name);
        // An existing attribute is updated in place so it keeps its position; otherwise a new one
        // is appended.
        if ( attr == null ) { // new
            elem.addAttribute(name, value);
        } else {
            attr.setValue(value);
        }
        children = wrapChildren();
    }

    /**
     * Marks the element as deleted; the node itself stays in the document.
     */
    @Override
    public void delete() {
        deleted = true;
        ( (Element)getNode() ).add( new Namespace("ncsa.updateable.deleted", "true") );
        // The parent's rebuild now skips this element because its marker prefix resolves.
        parent.children = parent.wrapChildren();
    }

    public Element copy(String label, String id) {
        Element copy = UserFacingUtils.copy( (Element)getNode(), label, id );
        // The parent must be a Dom4jTreeElement; the copy becomes a sibling of this element and is
        // flagged as new.
        Dom4jTreeElement parent = (Dom4jTreeElement)this.parent;
        parent.addChildElement( copy );
        return copy;
    }
}
