/*
 * Generates the XML task elements for a feature analysis that runs over the same feature list
 * several times. A feature-list element and a result-collection element come first. One for-each
 * loop follows per pass, each holding the analysis task built by the node's task handler, and a
 * single commit element that writes the features comes last.
 */
package ncsa.analysis.handlers;

import java.util.List;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.AnalysisTaskHandler;
import ncsa.analysis.extensionpoints.IterationHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class MultiPassSimpleFeatureIterationHandler extends IterationHandler {
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Appends the children in the order they must run: the list generator first so it exists
     * before any loop reads it, then the result collection, the pass loops, and the commit once
     * every pass has finished. Requires a numpass property holding an integer string; with "3" the
     * loop adds three for-each elements for passes 0, 1 and 2, and with "0" it adds none.
     */
    @Override
    public void wrappedCreateIterationElements(Element parent, AnalysisNode node)
            throws HandlerException {
        parent.add(createFeatureList(node));
        parent.add(createResultMapMap());
        
        Property numPassProp = node.getAnalysisDescription().getProperty("numpass");
        
        // one feature loop per pass, then write the resulting features
        int numpass = Integer.parseInt(numPassProp.getValue());
        
        for(int i=0;i<numpass;i++){
        	parent.add(createIterator(node, i));
        }
        parent.add(createWriteFeatures(node));
    }
    
    /**
     * Needs at least one output and uses only the first; output key "out" and descriptor tag "t"
     * give "${feature.store.out}" and "${collection.t}".
     */
    private Element createWriteFeatures(AnalysisNode node) {
        List outs = node.getAnalysisDescription().getOutputs();
        if (outs.size() > 1) {
            logger.warn("More than one output for simple feature iterator...this isn't going to work");
        }
        OutputDescription output = (OutputDescription) outs.get(0);
        
        Element commit = new DefaultElement("commit-feature-iterator");
        commit.addAttribute("feature-store", "${feature.store."+output.getKey()+"}");
        commit.addAttribute("feature-collection", "${collection."+node.getAnalysisDescription().getDescriptor().getTag()+"}");
        return commit;
    }

    private Element createResultMapMap()
    {
    	return new DefaultElement("mulit-pass-result-collection-task");
    }
    private Element createFeatureList(AnalysisNode node) {
        Element listCreator = new DefaultElement("feature-list-generator");

        Property iterationProp = node.getAnalysisDescription().getProperty(
                "iteratingDatasetKey");
        String iterationDataset = iterationProp != null ? iterationProp
                .getValue() : "invalid";
        listCreator.addAttribute("feature-dataset", AnalysisUtils.variableize(null,
                iterationDataset) );

        return listCreator;
    }

    /**
     * Each loop binds every entry of feature.list to the variable feature, which the task's
     * "${feature}" attribute refers to. setNumPass has to run before createAnalysisElements
     * because the task handler copies num_pass into the pass-num attribute while it builds the
     * element.
     */
    private Element createIterator(AnalysisNode node, int pass) throws HandlerException {
        Element loop = new DefaultElement("for-each");

        Property iterationProp = node.getAnalysisDescription().getProperty(
                "iteratingDatasetKey");
        String iterationDataset = iterationProp != null ? iterationProp
                .getValue() : "invalid";
        loop.addAttribute("list", AnalysisUtils.variableize(null, "feature.list"));
        loop.addAttribute("var", "feature");
        loop.addAttribute("idPrefix", "feature");
        loop.addAttribute("parallelism", "1");

        AnalysisTaskHandler handler = AnalysisUtils.createAnalysisTaskHandler(node);
        if(handler instanceof MultiPassFeatureBasedAnalysisTaskHandler){
        	((MultiPassFeatureBasedAnalysisTaskHandler)handler).setNumPass(pass);
        }
        handler.createAnalysisElements(loop, node);

        return loop;
    }
}
