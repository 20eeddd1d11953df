/*
 * Generates XML task elements that run the node's analysis task once per table row. A
 * table-list-generator for the iterating dataset comes first, followed by a for-each loop over
 * table.list with the variable row. The variable name matches the "${row}" attribute that the
 * table-based task handler writes into its task.
 */
package ncsa.analysis.handlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.AnalysisTaskHandler;
import ncsa.analysis.extensionpoints.IterationHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class TableIterationHandler extends IterationHandler {
    /**
     * The list generator is added before the loop because the loop's list attribute reads
     * table.list.
     */
    @Override
    public void wrappedCreateIterationElements(Element parent, AnalysisNode node)
            throws HandlerException {
        parent.add(createFeatureList(node));
        parent.add(createIterator(node));
    }

    /**
     * A missing iteratingDatasetKey property turns the dataset name into "invalid" before it is
     * passed to variableize.
     */
    private Element createFeatureList(AnalysisNode node) {
        Element listCreator = new DefaultElement("table-list-generator");
        
        Property iterationProp = node.getAnalysisDescription().getProperty(
                "iteratingDatasetKey");
        String iterationDataset = iterationProp != null ? iterationProp
                .getValue() : "invalid";
        listCreator.addAttribute("table-dataset", AnalysisUtils.variableize(null,
                iterationDataset) );
        return listCreator;
    }
        

    /**
     * The node's task handler adds its task element as the loop's only body, so the node's
     * analysis runs once for each row in table.list.
     */
    private Element createIterator(AnalysisNode node) throws HandlerException {
        Element loop = new DefaultElement("for-each");

        Property iterationProp = node.getAnalysisDescription().getProperty(
                "iteratingDatasetKey");
        String iterationDataset = iterationProp != null ? iterationProp
                .getValue() : "invalid";
        loop.addAttribute("list", AnalysisUtils.variableize(null, "table.list"));
        loop.addAttribute("var", "row");
        loop.addAttribute("idPrefix", "row");
        loop.addAttribute("parallelism", "1");

        AnalysisTaskHandler handler = AnalysisUtils.createAnalysisTaskHandler(node);
        handler.createAnalysisElements(loop, node);
        return loop;
    }
}
