package ncsa.eclipse.core.providers;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Label provider showing names in the first column and text or values in the second
 * for dom4j elements and attributes.
 *  
 */
public class Dom4JTreeViewLabelProvider extends TableLabelAdapter {
    public String getColumnText(Object obj, int index) {
        // Column 0 shows the name, column 1 the element text or attribute value; any other object
        // or column gives "".
        switch (index) {
        case 0: {
            if (obj instanceof Element) {
                return ((Element) obj).getName();
            } else if (obj instanceof Attribute) {
                return ((Attribute) obj).getName();
            }
        }
        case 1: {
            if (obj instanceof Element) {
                return ((Element) obj).getText();
            } else if (obj instanceof Attribute) {
                return ((Attribute) obj).getValue();
            }
        }
        default:
            break;
        }
        return "";
    }
}
