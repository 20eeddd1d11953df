package ncsa.analysis.handlers;

import ncsa.analysis.extensionpoints.AnalysisTaskHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Builds one task element per feature for a multi-pass run; the pass-num attribute tells the
 * passes apart.
 */
public class MultiPassFeatureBasedAnalysisTaskHandler extends AnalysisTaskHandler {
    private final Logger logger = Logger.getLogger(getClass());
    /**
     * Pass index written into each task built; stays 0 until setNumPass is called.
     */
    private int num_pass;
    
    @Override
    public void createAnalysisElements(Element parent, AnalysisNode node) {
        // add a single, tasklet, element to the parent for computing a simple feature.
        parent.add(createAnalysisTask(node));
    }

    public Element createAnalysisTask(AnalysisNode node) {
        String id = node.getAnalysisDescription().getId();
        String tag = AnalysisUtils.getTagFromId(id);

        Property iterationProp = node.getAnalysisDescription()
                .getProperty("iteratingDatasetKey");
        // Falls back to the literal "invalid" when no iterating dataset key is set; the same value
        // decides which parameter is skipped below.
        String iterationDataset = iterationProp != null ? iterationProp
                .getValue() : "invalid";

        Element newEl = new DefaultElement(tag);

        // there are a few parameters which must be handled for every simple feature type
        // 1) add our current feature as an attribute
        newEl.addAttribute("feature", "${feature}");
        // 2) create a place for the result
        newEl.addAttribute("result-type", AnalysisUtils
                .variableizeAsConstant("result.type", tag));
        // 3) and put it in a collection
        newEl.addAttribute("result-collection", AnalysisUtils
                .variableizeAsConstant("collection", tag));
        // 4) set the presentation mapping(s)
        newEl.addAttribute("field-map", AnalysisUtils
                .variableizeAsConstant("map", tag));
        
        // Read when the element is built, so setNumPass must be called before
        // createAnalysisElements. Each pass gets its own 0-based index.
        newEl.addAttribute("pass-num", Integer.toString(num_pass));
        
        newEl.addAttribute("result-map-collection",					
        		AnalysisUtils.variableize(null, "result-map-map"));
        
        newEl.addAttribute("iteratingDataset",
        		AnalysisUtils.variableize(null, iterationDataset));
        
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
            // Keys listed in nonConstantParams bind as plain variables; every other parameter
            // binds as a constant.
            if (nonConstantParams.contains(param.getKey())) {
                newEl.addAttribute(param.getKey(), AnalysisUtils.variableize(binding, param
                        .getKey()));
            } else {
                newEl.addAttribute(param.getKey(), AnalysisUtils.variableizeAsConstant(binding,
                        param.getKey()));
            }
        }
        return newEl;
    }

	public void setNumPass(int num_pass) {
		this.num_pass = num_pass;
	}
	
	public int getNumPass() {
		return this.num_pass;
	}
}
