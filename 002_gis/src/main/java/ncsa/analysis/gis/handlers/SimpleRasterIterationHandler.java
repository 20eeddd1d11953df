/*
 * Builds XML that visits every cell of a raster dataset. It adds a get-raster-extent element for
 * the dataset named by iteratingDatasetKey. Two nested for loops over x and y follow, bounded by
 * raster.extent.width and raster.extent.height. The inner body declares point as the raster point
 * at (x, y) and holds the analysis task elements. The extent element is added ahead of the loops
 * that test those extent values.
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

public class SimpleRasterIterationHandler extends IterationHandler {
    public void wrappedCreateIterationElements(Element iterationParent, AnalysisNode node) throws HandlerException {
        iterationParent.add(createFeatureList(node));
        iterationParent.add(createIterator(node));
    }

    /**
     * Creates an element retrieving the extent of the dataset indicated by the iterating dataset key
     *
     * @param node the owning node
     * @return the extent retrieval element
     */
    private Element createFeatureList(AnalysisNode node) {
        Element element = new DefaultElement("get-raster-extent");
        Property property = node.getAnalysisDescription().getProperty("iteratingDatasetKey");
        // A missing iteratingDatasetKey property falls back to the literal key "invalid" rather
        // than failing.
        String value = (property != null)? property.getValue(): "invalid";
        element.addAttribute("raster-dataset", AnalysisUtils.variableize(null, value));
        return element;
    }

    private Element createIterator(AnalysisNode node) throws HandlerException {
        Element rootElement = new DefaultElement("for");
        rootElement.addAttribute("var", "x");
        rootElement.addAttribute("from", "0");
        // The bounds run from 0 inclusive to the extent width exclusive, so x is counted from 0
        // and not from the raster's minimum x.
        rootElement.addAttribute("condition", "$E{${x} < ${raster.extent.width}}");
        Element columnNode = rootElement.addElement("for");
        columnNode.addAttribute("var", "y");
        columnNode.addAttribute("from", "0");
        columnNode.addAttribute("condition", "$E{${y} < ${raster.extent.height}}");
        // point is declared inside the y loop, so each cell gets its own raster point. The task
        // element reads that point through ${point}.
        Element rasterPointElement = columnNode.addElement("declare");
        rasterPointElement.addAttribute("name", "point");
        Element rasterPointRetrival = rasterPointElement.addElement("raster-point");
        rasterPointRetrival.addAttribute("x", "${x}");
        rasterPointRetrival.addAttribute("y", "${y}");
        // Now add the point based method in the nested loop with the raster point
        AnalysisTaskHandler handler = AnalysisUtils.createAnalysisTaskHandler(node);
        // The task elements go into the inner loop, not the root, so they sit once per (x, y)
        // pair.
        handler.createAnalysisElements(columnNode, node);

        return rootElement;
    }
}
