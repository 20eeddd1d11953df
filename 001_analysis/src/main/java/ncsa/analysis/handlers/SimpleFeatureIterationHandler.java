/*
 * Generates XML task elements that stream features from a dataset through an iterator, running the
 * node's analysis task on each feature inside a feature-while loop. An int counter, declared at 0
 * before the loop, makes the loop commit the features to the output store whenever it reaches
 * 75000 and then resets it. After the loop one more commit writes what remains, and the iterator
 * is closed. The while element and the close element share the ${feature.iterator} reference, and
 * every commit uses the node's first output.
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

public class SimpleFeatureIterationHandler extends IterationHandler {
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Children are appended in the order they must run: iterator creation, counter declaration,
     * loop, final commit, close. Both addElement and add append at the end, so mixing the two
     * calls keeps that order.
     */
    @Override
    public void wrappedCreateIterationElements(Element parent, AnalysisNode node)
            throws HandlerException {
        parent.add(createFeatureIterator(node));
        
        Element declare_count = parent.addElement("declare");
        declare_count.addAttribute("name", "count");
        Element declare_count_value = declare_count.addElement("value");
        declare_count_value.addAttribute("type", "int");
        declare_count_value.setText("0");
        
        // loop over the features of the iterator
        Element feature_while = createOuterIterator(node);
        parent.add(feature_while);
        
        // The task handler adds its task as the first child of feature_while, so in each pass the
        // task runs before the count check and the increment.
        AnalysisTaskHandler handler = AnalysisUtils.createAnalysisTaskHandler(node);
        handler.createAnalysisElements(feature_while, node);
        // write the features every 75000 iterations and reset the counter
        Element if_list_size = feature_while.addElement("if");
        Element if_compare = if_list_size.addElement("greater-than-or-equal");
        if_compare.addAttribute("first", "${count}");
        if_compare.addAttribute("secondInt", "75000");
        if_list_size.add(createWriteFeatures(node));
        Element if_reset_count = if_list_size.addElement("assign");
        if_reset_count.addAttribute("name", "count");
        if_reset_count.addAttribute("int", "0");
            
        Element increment_count = feature_while.addElement("increment");
        increment_count.addAttribute("var", "count");
        increment_count.addAttribute("stride", "1");
        // Writes the features gathered since the last commit inside the loop, or all of them when
        // fewer than 75001 passes ran.
        parent.add(createWriteFeatures(node));
        // clean up
        parent.add(createCloseFeatureIterator(node));
    }
    
    /**
     * A missing iteratingDatasetKey property turns the dataset name into "invalid" before it is
     * passed to variableize.
     */
    private Element createFeatureIterator(AnalysisNode node) {
            Element feature_iterator = new DefaultElement("create-feature-iterator");
        Property iterationProp = node.getAnalysisDescription().getProperty(
                "iteratingDatasetKey");
        String iterationDataset = iterationProp != null ? iterationProp
                .getValue() : "invalid";
        feature_iterator.addAttribute("feature-dataset", AnalysisUtils.variableize(null, iterationDataset) );
        return feature_iterator;
    }
    
    
    /**
     * Names the same dataset as the iterator creation. Its iterator attribute is the
     * ${feature.iterator} reference that the close element also uses.
     */
    private Element createOuterIterator(AnalysisNode node) throws HandlerException {
        Element feature_while = new DefaultElement("feature-while");
        
        Property iterationProp = node.getAnalysisDescription().getProperty(
                        "iteratingDatasetKey");
        String iterationDataset = iterationProp != null ? iterationProp
                        .getValue() : "invalid";
        feature_while.addAttribute("feature-dataset", AnalysisUtils.variableize(null, iterationDataset) );

        feature_while.addAttribute("iterator", "${feature.iterator}");
        
        return feature_while;
    }
    
    private Element createCloseFeatureIterator(AnalysisNode node) {
        Element close = new DefaultElement("close-feature-iterator");
        close.addAttribute("feature-iterator", "${feature.iterator}");
        return close;
    }
    
    /**
     * Needs at least one output and uses only the first; key "out" and tag "t" give
     * "${feature.store.out}" and "${collection.t}". Each of the two calls builds a separate commit
     * element with the same attributes.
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
    
    private Element createInnerIterator(AnalysisNode node) throws HandlerException {
        Element loop = new DefaultElement("for-each");

        loop.addAttribute("list", AnalysisUtils.variableize(null, "feature.list"));
        loop.addAttribute("var", "feature");
        loop.addAttribute("idPrefix", "feature");
        loop.addAttribute("parallelism", "1");

        AnalysisTaskHandler handler = AnalysisUtils.createAnalysisTaskHandler(node);
        handler.createAnalysisElements(loop, node);
        return loop;
    }

    private Element createFeatureList(AnalysisNode node) {
        Element listCreator = new DefaultElement("feature-list-generator");
        
        Property iterationProp = node.getAnalysisDescription().getProperty(
                "iteratingDatasetKey");
        String iterationDataset = iterationProp != null ? iterationProp
                .getValue() : "invalid";
        
        listCreator.addAttribute("feature-iterator", "${feature.iterator}");
        listCreator.addAttribute("count", "75000");
        
        return listCreator;
    }
    
    private Element createClearFeatureList(AnalysisNode node) {
        Element clear_feature_collection = new DefaultElement("clear-collection");
        clear_feature_collection.addAttribute("collection", "${feature.list}");
        return clear_feature_collection;
    }
}
