/*
 * Adds a create-writable-raster element that sets up the raster for one output under the key
 * raster.<output key>. The raster's shape comes from an existing dataset named by the
 * base-dataset-key property. Without that property, it comes from the width, height, dataType and
 * bands properties.
 */
package ncsa.analysis.gis.handlers;

import ncsa.analysis.extensionpoints.ResultPreprocessingHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class RasterDatasetResultPreprocessor extends ResultPreprocessingHandler {

    public void createResultPreprocessingElements(Element iterationParent, OutputDescription output) {
        Property baseKey = output.getPropertyByType("base-dataset-key");
        Property widthProp = output.getPropertyByName("width");
        Property heightProp = output.getPropertyByName("height");
        Property dataTypeProp = output.getPropertyByName("dataType");
        Property bandsProp = output.getPropertyByName("bands");
        Element rasterElement = new DefaultElement("create-writable-raster");
        // The raster prefix and output key here are the same ones RasterResultCreationHandler
        // passes to variableize for its raster attribute.
        rasterElement.addAttribute("raster-key", "raster."+ output.getKey());        
        // Do we use an existing key as the guide
        if (baseKey != null) {
            // A base key takes precedence; the four shape properties are then ignored even if they
            // are set.
            rasterElement.addAttribute("raster", AnalysisUtils.variableize(null, baseKey.getValue()));
        // Or do we have a list of properties set?
        } else {
            // Without a base key, dataType, width, height and bands must all be present, because
            // getValue is called on each with no null check. Each value is used as a variable
            // name, not as a literal.
            rasterElement.addAttribute("dataType", AnalysisUtils.variableize(null, dataTypeProp.getValue()));
            rasterElement.addAttribute("width", AnalysisUtils.variableize(null, widthProp.getValue()));
            rasterElement.addAttribute("height", AnalysisUtils.variableize(null, heightProp.getValue()));
            rasterElement.addAttribute("bands", AnalysisUtils.variableize(null, bandsProp.getValue()));
        }
        iterationParent.add(rasterElement);
    }
}
