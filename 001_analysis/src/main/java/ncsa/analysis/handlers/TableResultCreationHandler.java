/*
 * Adds a create-table-result element for outputs whose phylum is dataset and adds nothing for any
 * other phylum. The element carries a result key, a result name, the table schema from the
 * output's schema property, and the row collection and table model, both built from the output
 * key.
 */
package ncsa.analysis.handlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.ResultCreationHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class TableResultCreationHandler implements ResultCreationHandler {
    public void createResultElements(Element parent, ParameterNode pnode,
            OutputDescription desc) throws HandlerException {
        // add a task that will create a result of the given type and optional
        // name
        Element result = createResult(pnode, desc);
        if (result != null) {
            parent.add(result);
        }
    }

    /**
     * Returns null for non-dataset outputs, which createResultElements treats as nothing to add.
     * The result key uses the parameter node's key when one is given, else the output's own key.
     * With pnode null and key "out", result-key is "output.out" and result-name is
     * "${param.out.resultName}". Without a schema property, type-id becomes "invalid".
     */
    private Element createResult(ParameterNode pnode, OutputDescription desc) {
        if (!desc.getPhylum().equals("dataset")) {
            return null;
        }
        Element result = null;
        String tag = null;
        if (pnode == null) {
            tag = desc.getKey();
        } else {
            tag = pnode.getDescription().getKey();
        }

        Property schemaProperty = desc.getPropertyByType("schema");
        String outputType = schemaProperty != null ? schemaProperty.getValue()
                : "invalid";

        result = new DefaultElement("create-table-result");
        result.addAttribute("result-key", "output."+tag);
        if (outputType != null) {
            result.addAttribute("type-id", outputType);
        }
        result.addAttribute("result-name", "${param." + desc.getKey()
                + ".resultName}");

        result.addAttribute("row-collection", AnalysisUtils.variableize("collection",
                desc.getKey()));
        result.addAttribute("table-model", AnalysisUtils.variableize("result.tablemodel",
                        desc.getKey()));
        return result;

    }
}
