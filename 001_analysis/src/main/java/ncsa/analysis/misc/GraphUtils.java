/*
 * Holds one public string constant, GRAPH_CHANGED, whose value is its own name.
 */
package ncsa.analysis.misc;

public class GraphUtils {
	final static public String GRAPH_CHANGED = "GRAPH_CHANGED";
}
