package ncsa.analysis.extensionpoints;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.types.AnalysisNode;

import org.dom4j.Element;

/**
 * Base for handlers that add a task element; keys in nonConstantParams get the plain variable
 * form, not the constant one.
 */
public abstract class AnalysisTaskHandler {
	
	public static final String EXT_PT = "ncsa.analysis.analysisTaskHandlers";
	
	/**
	 * The nonConstantParams List containing params that shouldn't be
	 * variableized as constants so they'll be wired into analyses correctly.
	 */
	public List<String> nonConstantParams = new LinkedList<String>();
	
	public abstract void createAnalysisElements(Element element, AnalysisNode aNode);
	
	/**
	 * Add a param to the list of non-constant params
	 * @param param
	 */
	public void addNonConstantParam(String param) {
		nonConstantParams.add(param);
	}
	
	/**
	 * Tags the task with the node's unique id as "analysis-id".
	 */
	protected void addAnalyisUniqueId(Element task, AnalysisNode aNode) {
		task.addAttribute("analysis-id", aNode.getUniqueId());
	}

	/**
	 * Replaces the list itself, so later addNonConstantParam calls add to the caller's list.
	 */
	public void setNonConstantParams(List<String> noConstantParams) {
		this.nonConstantParams = noConstantParams;
	}
}
