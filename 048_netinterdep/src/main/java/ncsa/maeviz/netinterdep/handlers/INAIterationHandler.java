/*
 * Builds one "ina" XML element for an analysis iteration and appends it to the wrapper element
 * passed in. Each attribute pairs a fixed name with a value from
 * AnalysisUtils.variableizeAsConstant(scope, key), and one more holds the node's unique id; the
 * handler keeps no state between calls.
 */
package ncsa.maeviz.netinterdep.handlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.IterationHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.utils.AnalysisUtils;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class INAIterationHandler extends IterationHandler{
	public INAIterationHandler() {
	}

	/**
	 * Each call adds one new child, so two calls on the same wrapper leave two "ina" children.
	 */
	public void wrappedCreateIterationElements(Element wrapperElem, AnalysisNode node) throws HandlerException{
		Element elem = new DefaultElement("ina");
		
		elem.addAttribute("tm-water-conn-loss", 
				AnalysisUtils.variableizeAsConstant("result.tablemodel", 
				"waterConnLoss"));
		elem.addAttribute("tm-power-conn-loss", 
				AnalysisUtils.variableizeAsConstant("result.tablemodel", 
				"powerConnLoss"));
		// These three network inputs pass a null scope, unlike the table-model, param and
		// collection entries.
		elem.addAttribute("damaged-water-network", 
				AnalysisUtils.variableizeAsConstant(null, 
				"waterNetworkDamage"));
		elem.addAttribute("damaged-power-network", 
				AnalysisUtils.variableizeAsConstant(null, 
				"powerNetworkDamage"));
		elem.addAttribute("interdependency-table", 
				AnalysisUtils.variableizeAsConstant(null, 
				"interdepTable"));
		elem.addAttribute("num-simulation", 
				AnalysisUtils.variableizeAsConstant("param", 
				"numSimulation"));
		// The result attributes reuse the keys waterConnLoss and powerConnLoss, but under the
		// "collection" scope instead of "result.tablemodel".
		elem.addAttribute("result-water-connection-loss",
				AnalysisUtils.variableizeAsConstant("collection", 
				"waterConnLoss"));
		elem.addAttribute("result-power-connection-loss",
				AnalysisUtils.variableizeAsConstant("collection",
				"powerConnLoss"));
		elem.addAttribute("result-water-service-flow-reduction",
				AnalysisUtils.variableizeAsConstant("collection",
				"waterSfr"));
		elem.addAttribute("result-power-service-flow-reduction",
				AnalysisUtils.variableizeAsConstant("collection",
				"powerSfr"));
		// Links this element to the node that triggered the call.
		elem.addAttribute("analysis-id",node.getUniqueId());
		wrapperElem.add(elem);
	}
}
