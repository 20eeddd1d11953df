/*
 * Adds one define-table-model element for an output, keyed by the output key: key "out" gives
 * tablemodel-key "result.tablemodel.out" and collection-key "collection.out". Every property of
 * the output becomes an attribute child carrying its name. Only properties whose type is schema
 * also carry a type of "schema" and their value as actual-value, so every property must have a
 * non-null type.
 */
package ncsa.analysis.handlers;

import java.util.Collection;

import ncsa.analysis.extensionpoints.ResultPreprocessingHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class TableDatasetResultPreprocessor extends ResultPreprocessingHandler {

    @Override
    public void createResultPreprocessingElements(Element root, OutputDescription desc) {
        Property schemaProp = desc.getPropertyByType("schema");
        // create a define-table-model task 

        Element def = new DefaultElement("define-table-model");
        def.addAttribute("tablemodel-key", "result.tablemodel."+desc.getKey());
        def.addAttribute("collection-key", "collection." + desc.getKey());
        Collection<Property> props = desc.getProperties();
        
        Element attrs = def.addElement("attributes");
        for (Property prop : props) {
            Element attr = attrs.addElement("attribute");
            attr.addAttribute("name", prop.getName());
            if (prop.getType().equals("schema")) {            
                attr.addAttribute("type", "schema");
                attr.addAttribute("actual-value", prop.getValue());
            }
        }
        root.add(def);
    }

}
