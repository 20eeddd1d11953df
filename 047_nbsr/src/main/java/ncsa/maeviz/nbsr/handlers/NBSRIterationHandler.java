/*
 * Builds one "nbsr" element that describes an analysis run and appends it to the given iterations
 * element. Every attribute value but the last comes from AnalysisUtils.variableizeAsConstant,
 * called with a group and a name. The groups are "result.type" or "result.tablemodel" for five
 * output names, "param" for settings, null for four input datasets, and "collection" for the same
 * five output names again. The analysis node supplies only the id.
 */
package ncsa.maeviz.nbsr.handlers;

import ncsa.analysis.exceptions.HandlerException;
import ncsa.analysis.extensionpoints.IterationHandler;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.utils.AnalysisUtils;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Adds a single child element per call and keeps no state between calls.
 */
public class NBSRIterationHandler extends IterationHandler {

	/**
	 * The element is attached only after all its attributes are set, so if any call throws
	 * partway, nothing is added to iterationsEl.
	 */
	public void wrappedCreateIterationElements(Element iterationsEl, AnalysisNode anode) throws HandlerException {
	    
		Element nbsrEl = new DefaultElement("nbsr");
		// The ft- and tm- attributes name the outputs linkflowresult, retbridgeswb, retbridgeswob,
		// tstt and retrofittotalcost. The result- attributes further down repeat these same five
		// names under "collection".
		nbsrEl.addAttribute("ft-link-flow", AnalysisUtils.variableizeAsConstant(
	        "result.type", "linkflowresult"));
	    nbsrEl.addAttribute("ft-ret-strategy-with-budget", AnalysisUtils.variableizeAsConstant(
    	        "result.type", "retbridgeswb"));
	    nbsrEl.addAttribute("ft-ret-strategy-without-budget", AnalysisUtils.variableizeAsConstant(
    	        "result.type", "retbridgeswob"));
	    nbsrEl.addAttribute("tm-tstt", AnalysisUtils.variableizeAsConstant(
	        "result.tablemodel", "tstt"));
	    nbsrEl.addAttribute("tm-total-retrofit-cost", AnalysisUtils.variableizeAsConstant(
	        "result.tablemodel", "retrofittotalcost"));
		// bridgeFunctionalityMap goes under "param", while the four inputs after it pass null as
		// the group.
		nbsrEl.addAttribute("bridge-functionality-map", 
			AnalysisUtils.variableizeAsConstant("param", "bridgeFunctionalityMap"));
		nbsrEl.addAttribute("bridge-retrofit-cost-estimate", 
			AnalysisUtils.variableizeAsConstant(null, "bridgeRetrofitCostEstimate"));
		nbsrEl.addAttribute("road-network",
			AnalysisUtils.variableizeAsConstant(null, "roadnetwork"));
		nbsrEl.addAttribute("bridge-on-link",
			AnalysisUtils.variableizeAsConstant(null, "bridgeLinkTable"));
		nbsrEl.addAttribute("od-table",
			AnalysisUtils.variableizeAsConstant(null, "odTable"));
		nbsrEl.addAttribute("demand-profile",
			AnalysisUtils.variableizeAsConstant(null, "demandProfile"));
		// The settings follow: shared ones, then dmRetrofitMethod, then the ga-prefixed names.
		nbsrEl.addAttribute("delay-func-type", AnalysisUtils.variableizeAsConstant(
	        "param", "delayFuncType"));
		nbsrEl.addAttribute("total-budget", AnalysisUtils.variableizeAsConstant(
	        "param", "totalBudget"));
		nbsrEl.addAttribute("analysis-time", AnalysisUtils.variableizeAsConstant(
	        "param", "timespan"));
		nbsrEl.addAttribute("optimization-method", AnalysisUtils.variableizeAsConstant(
	        "param", "optimizationMethod"));
		nbsrEl.addAttribute("assignment-model", AnalysisUtils.variableizeAsConstant(
	        "param", "assignmentModel"));
		nbsrEl.addAttribute("dm-retrofit-type", AnalysisUtils.variableizeAsConstant(
	        "param", "dmRetrofitMethod"));
		nbsrEl.addAttribute("pop-size", AnalysisUtils.variableizeAsConstant(
	        "param", "gaPopSize"));
		nbsrEl.addAttribute("num-of-generation", AnalysisUtils.variableizeAsConstant(
	        "param", "gaNumGeneration"));
		nbsrEl.addAttribute("mutation-prob", AnalysisUtils.variableizeAsConstant(
	        "param", "gaMutationProb"));
		nbsrEl.addAttribute("crossover-prob", AnalysisUtils.variableizeAsConstant(
	        "param", "gaCrossoverProb"));
		nbsrEl.addAttribute("selection-method", AnalysisUtils.variableizeAsConstant(
	        "param", "gaSelectionMethod"));
		nbsrEl.addAttribute("crossover-method", AnalysisUtils.variableizeAsConstant(
	        "param", "gaCrossoverMethod"));
		nbsrEl.addAttribute("ga-retrofit-type", AnalysisUtils.variableizeAsConstant(
	        "param", "gaRetrofitMethod"));
		nbsrEl.addAttribute("result-link", AnalysisUtils.variableizeAsConstant(
	        "collection", "linkflowresult"));
	    nbsrEl.addAttribute("result-ret-strategy-with-budget", AnalysisUtils.variableizeAsConstant(
    	        "collection", "retbridgeswb"));
	    nbsrEl.addAttribute("result-ret-strategy-without-budget", AnalysisUtils.variableizeAsConstant(
    	        "collection", "retbridgeswob"));
	    nbsrEl.addAttribute("result-tstt", AnalysisUtils.variableizeAsConstant(
	        "collection", "tstt"));
		nbsrEl.addAttribute("result-ret-total-cost", AnalysisUtils.variableizeAsConstant(
        	"collection", "retrofittotalcost"));
		// This is the only value taken from the node rather than built by variableizeAsConstant.
		nbsrEl.addAttribute("analysis-id", anode.getUniqueId());
		iterationsEl.add(nbsrEl);

	}

}
