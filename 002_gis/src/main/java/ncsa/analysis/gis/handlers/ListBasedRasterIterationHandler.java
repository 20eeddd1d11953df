/*
 * Builds the XML that walks a raster dataset as a list. It adds a raster-list-generator element
 * for the dataset named by the node's iteratingDatasetKey property, then a parallel-for-each over
 * raster.list. The node's analysis task handler fills in that loop's body.
 */
package ncsa.analysis.gis.handlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.AnalysisTaskHandler;
import ncsa.analysis.extensionpoints.IterationHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class ListBasedRasterIterationHandler extends IterationHandler {
    public void wrappedCreateIterationElements(Element iterationParent, AnalysisNode node) throws HandlerException {
        // Elements are appended in order: the raster list generator first, then the loop over
        // the raster.list it makes.
        iterationParent.add(createFeatureList(node));
        iterationParent.add(createIterator(node));
    }

    /**
     * Creates an element which generates the list of rasters of the iterating dataset.
     *
     * @return Element
     */
    private Element createFeatureList(AnalysisNode node) {
        Element element = new DefaultElement("raster-list-generator");
        Property property = node.getAnalysisDescription().getProperty("iteratingDatasetKey");
        // A missing iteratingDatasetKey property is not an error; the literal key "invalid" is
        // variableized in its place.
        String value = (property != null)? property.getValue(): "invalid";
        element.addAttribute("raster-dataset", AnalysisUtils.variableize(null, value));
        return element;
    }

    private Element createIterator(AnalysisNode node) throws HandlerException {
        Element element = new DefaultElement("parallel-for-each");
        Property property = node.getAnalysisDescription().getProperty("iteratingDatasetKey");
        String datasetKey = (property != null)? property.getValue(): "invalid";
        // The list name is fixed as raster.list and is not derived from the dataset key; each
        // entry is bound to the loop variable point.
        element.addAttribute("list", AnalysisUtils.variableize(null, "raster.list"));
        element.addAttribute("var", "point");
        element.addAttribute("idPrefix", "feature");
        element.addAttribute("parallelism", "1");
        // The task handler appends its elements inside this loop element, so the task sits once
        // per list entry with ${point} in scope.
        AnalysisTaskHandler handler = AnalysisUtils.createAnalysisTaskHandler(node);
        handler.createAnalysisElements(element, node);
        return element;
    }
}
