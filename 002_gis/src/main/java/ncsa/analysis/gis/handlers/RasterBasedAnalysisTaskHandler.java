package ncsa.analysis.gis.handlers;

import java.util.List;

import ncsa.analysis.extensionpoints.AnalysisTaskHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.utils.AnalysisUtils;
import ncsa.tools.common.types.Property;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class RasterBasedAnalysisTaskHandler extends AnalysisTaskHandler {

    @Override
    public void createAnalysisElements(Element iteratorElement, AnalysisNode node) {
        // create the nested analysis task element
        Element nestedTaskElement = createAnalysisTask(node);

        iteratorElement.add(nestedTaskElement);
    }

    /**
     * Builds one task element for the current point: its tag comes from the analysis id, it reads
     * ${point}, and it writes to raster.<tag>.
     */
    public Element createAnalysisTask(AnalysisNode node) {
        String rawTag = node.getAnalysisDescription().getId();
        String elementTag = AnalysisUtils.getTagFromId(rawTag);
        Property property = node.getAnalysisDescription().getProperty("iteratingDatasetKey");
        // Without an iterating dataset key the literal "invalid" is both the dataset reference and
        // the key skipped below.
        String datasetKey = (property != null)? property.getValue(): "invalid";
        Element element = new DefaultElement(elementTag);
        element.addAttribute("point", "${point}");
        element.addAttribute("output-raster", AnalysisUtils.variableize("raster", elementTag));
        element.addAttribute("raster-dataset", AnalysisUtils.variableize(null, datasetKey));
        addAnalyisUniqueId(element, node);

        // The raw List cast only changes the static type of the parameter list, so the loop can
        // use ParameterDescription.
        for (ParameterDescription parameter : (List<ParameterDescription>) (List) node.getAnalysisDescription()
                .getParameters()) {
            // Ignore the dataset that the map is being generated for and the result names
            if (parameter.getKey().equals(datasetKey) || parameter.getKey().endsWith("resultName")) {
                continue;
            }
            // decide if we are mapping to a parameter (important since we turn result-names into parameters)
            String subtree = null;
            // Datasets keep a null subtree; every other phylum, including result names turned into
            // parameters, is read from the param subtree.
            if (!parameter.getPhylum().equals("dataset")) {
                subtree = "param";
            }
            // Non-constant parameters are variableized, all others are fed in as constants
            if (nonConstantParams.contains(parameter.getKey())) {
               element.addAttribute(parameter.getKey(), AnalysisUtils.variableize(subtree, parameter.getKey()));
            } else {
               element.addAttribute(parameter.getKey(), AnalysisUtils.variableizeAsConstant(subtree, parameter.getKey()));
            }
        }
        return element;
    }
}
