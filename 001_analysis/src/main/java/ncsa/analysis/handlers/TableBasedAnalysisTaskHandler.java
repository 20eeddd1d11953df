package ncsa.analysis.handlers;

import ncsa.analysis.extensionpoints.AnalysisTaskHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Builds one task element per table row, bound to the current ${row} of the iterating table
 * dataset.
 */
public class TableBasedAnalysisTaskHandler extends AnalysisTaskHandler {
    @Override
    public void createAnalysisElements(Element parent, AnalysisNode node) {
        // add a single, tasklet, element to the parent for computing a table row.
        parent.add(createAnalysisTask(node));
    }

    public Element createAnalysisTask(AnalysisNode node) {
        String id = node.getAnalysisDescription().getId();
        String tag = AnalysisUtils.getTagFromId(id);

        Property iterationProp = node.getAnalysisDescription()
                .getProperty("iteratingDatasetKey");
        // Falls back to the literal "invalid" when no iterating dataset key is set; the same value
        // decides which parameter is skipped below.
        String iterationDataset = iterationProp != null ? iterationProp.getValue() : "invalid";

        Element newEl = new DefaultElement(tag);

        // there are a few parameters which must be handled for every table based analysis
        // 1) add our current table row as an attribute
        newEl.addAttribute("table-dataset", AnalysisUtils.variableize(null, iterationDataset) );
        newEl.addAttribute("row", "${row}");

        // 2) create a place for the result, this is still a table right now.
        newEl.addAttribute("output-table", AnalysisUtils.variableizeAsConstant("result.tablemodel", tag));
        
        addAnalyisUniqueId(newEl, node);
        for (ParameterDescription param : node.getAnalysisDescription().getParameters()) {
            // we don't want the input directories
            if (param.getKey().equals(iterationDataset)) {
                continue;
            }
            // Result-name parameters are left off the task, e.g. a key "out.resultName".
            if (param.getKey().endsWith("resultName")) {
                continue;
            }
            // so far so good, now set the attribute...first task is to determine how
            // to variableize this parameter (i.e. how to get it to bind to the 
            // appropriate thing).
            
            // parameters whose phylum is "dataset" bind without a prefix,
            // all others bind through the "param" prefix
            String binding = null;
            // A parameter with no phylum fails here, because equals is called on it.
            if (!param.getPhylum().equals("dataset")) {
                binding="param";
            }
            
            // Keys in nonConstantParams bind as plain variables; all others bind as constants.
            if (nonConstantParams.contains(param.getKey())) {
                newEl.addAttribute(param.getKey(), AnalysisUtils.variableize(binding, param
                        .getKey()));
            } else {
                newEl.addAttribute(param.getKey(), AnalysisUtils.variableizeAsConstant(binding, param
                        .getKey()));
            }
        }
        return newEl;
    }
}
