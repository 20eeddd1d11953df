/*
 * Adds a single define-network-type child to the given preprocessing element and sets its
 * graph-key attribute to the output description's key. Nothing else in the element is read.
 */
package ncsa.gis.network.handler;

import ncsa.analysis.extensionpoints.ResultPreprocessingHandler;
import ncsa.analysis.types.OutputDescription;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class BuildNetworkDatasetResultPreprocessor extends ResultPreprocessingHandler {
    public void createResultPreprocessingElements(Element preprocessingElement, OutputDescription outputDescription){

    	Element defineNetworkTypeResult = new DefaultElement("define-network-type");
    	defineNetworkTypeResult.addAttribute ("graph-key", outputDescription.getKey());
    	
    	preprocessingElement.add(defineNetworkTypeResult);
    }
}
