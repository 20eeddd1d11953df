/*
 * Adds a create-raster-result element to the storyline, but only for an output whose phylum is
 * dataset. The element links the raster built for the output, the base dataset, an optional schema
 * type id and a result name taken from the parameters. It is stored under output.<key>.
 */
package ncsa.analysis.gis.handlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.ResultCreationHandler;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class RasterResultCreationHandler implements ResultCreationHandler {

    public void createResultElements(Element storyline, ParameterNode parameterNode, OutputDescription outputDescription) throws HandlerException {
        Element result = createResult(parameterNode, outputDescription);
        // Null means the output was not a dataset, so the storyline is left unchanged.
        if (result != null) {
            storyline.add(result);
        }
    }

    private Element createResult(ParameterNode parameterNode, OutputDescription outputDescription) {
        // create a result element if the output is of type dataset
        if (!outputDescription.getPhylum().equals("dataset")) {
            return null;
        }
        Property baseKeyProperty = outputDescription.getPropertyByType("base-dataset-key");
        // Without a base-dataset-key property, the literal key "invalid" is variableized in its
        // place.
        String baseDatasetKey = (baseKeyProperty != null) ? baseKeyProperty.getValue(): "invalid";

        // Get the key whose result name we're going to use
        String paramKey = null;
        // With a parameter node, the result is keyed by the parameter's key instead of the
        // output's. For example, output key slope with parameter key slopeOut gives result-key
        // output.slopeOut and result-name ${param.slopeOut.resultName}.
        if (parameterNode == null) {
            paramKey = outputDescription.getKey();
        } else {
            paramKey = parameterNode.getDescription().getKey();
        }
        Property schemaProperty = outputDescription.getPropertyByType("schema");
        String schemaId = (schemaProperty != null) ? schemaProperty.getValue(): null;

        Element result = new DefaultElement("create-raster-result");
        result.addAttribute("result-key", "output."+ paramKey);
        // type-id is written only when a schema property exists.
        if (schemaId != null) {
            result.addAttribute("type-id", schemaId);
        }
        result.addAttribute("result-name", "${param." + paramKey + ".resultName}");
        result.addAttribute("raster-dataset", AnalysisUtils.variableize(null, baseDatasetKey));
        // raster and type stay keyed by the output key even when result-key and result-name use
        // the parameter key.
        result.addAttribute("raster", AnalysisUtils.variableize("raster", outputDescription.getKey()));
        result.addAttribute("type", AnalysisUtils.variableize("result.type", outputDescription.getKey()));
        return result;
    }
}
