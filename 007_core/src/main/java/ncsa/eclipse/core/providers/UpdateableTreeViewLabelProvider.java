/*
 * Labels Dom4jTreeNode rows in two columns: names in column 0, and element text or attribute value
 * in column 1. Every object passed in must be a Dom4jTreeNode, because it is cast without a check.
 */
package ncsa.eclipse.core.providers;

import ncsa.eclipse.core.types.Dom4jTreeNode;
import ncsa.tools.common.util.UserFacingUtils;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Label provider for Dom4jTreeNode entries; elements are labelled with their name and id
 * unless these match or the element is a child of a property.
 *  
 */
public class UpdateableTreeViewLabelProvider extends TableLabelAdapter {
    public String getColumnText(Object obj, int index) {
        Dom4jTreeNode tn = (Dom4jTreeNode) obj;
        Node node = tn.getNode();
        switch (index) {
        case 0: {
            if (node instanceof Element) {
                Element parelement = node.getParent();
                String name = node.getName();
                if (parelement != null && "property".equals(parelement.getName())){
                	return name;                	
                }
                	
                else {
                    String uid = UserFacingUtils.getId(node);
                    if (name != null && name.equals(uid)){
                    	return name;
                    }
                    // Otherwise the name and the id from UserFacingUtils.getId are joined by a
                    // colon and two spaces, so an element named task with id build shows "task:
                    // build".
                    return node.getName() + ":  " + UserFacingUtils.getId(node);
                }
            } else if (node instanceof Attribute) {
                return ((Attribute) node).getName();
            }
        }
        case 1: {
            if (node instanceof Element) {
                return ((Element) node).getText();
            } else if (node instanceof Attribute) {
                return ((Attribute) node).getValue();
            }
        }
        // A node that is neither an element nor an attribute falls through both cases and gets the
        // empty string.
        default:
            break;
        }
        return "";
    }

}
