package ncsa.gis.network.handler;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.IterationHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.utils.AnalysisUtils;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * adds a buildnetwork element to the wrapper file
 *
 * Note:  Hardcoded link, node and network graph variables
 */
public class BuildNetworkIterationHandler extends IterationHandler{

	/**
	 * The links, nodes and networkGraph names are fixed constants, so whatever declares those
	 * datasets and the graph must use exactly these names.
	 */
	public void wrappedCreateIterationElements (Element wrappedElement, AnalysisNode node) throws HandlerException {

		Element buildNetwork = new DefaultElement("buildnetwork");
		//hardcode the links, nodes and network graph variable names
		buildNetwork.addAttribute("link-dataset", AnalysisUtils.variableizeAsConstant(null,"links"));
		buildNetwork.addAttribute("node-dataset", AnalysisUtils.variableizeAsConstant(null,"nodes"));
		buildNetwork.addAttribute("network-graph", AnalysisUtils.variableizeAsConstant(null,"networkGraph"));
		wrappedElement.add(buildNetwork);
	}

}
