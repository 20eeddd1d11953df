/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.util), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ncsa.tools.common.types.PayloadNode;

/**
 * Orders a dependency graph.
 */
public class TopoSort {

	/**
	 * @return the nodes, plus any node they depend on, ordered so that every node comes after its
	 *         dependencies; otherwise in the order given.
	 * @throws IllegalArgumentException when the dependencies form a cycle.
	 */
	public static List<PayloadNode> topoSort(Collection<PayloadNode> nodes) {
		List<PayloadNode> sorted = new ArrayList<PayloadNode>();
		Set<PayloadNode> done = new HashSet<PayloadNode>();
		Set<PayloadNode> visiting = new HashSet<PayloadNode>();
		for (Iterator<PayloadNode> it = nodes.iterator(); it.hasNext();)
			visit(it.next(), sorted, done, visiting);
		return sorted;
	}

	private static void visit(PayloadNode node, List<PayloadNode> sorted, Set<PayloadNode> done, Set<PayloadNode> visiting) {
		if (done.contains(node))
			return;
		if (!visiting.add(node))
			throw new IllegalArgumentException("Dependency cycle through " + node.getName());
		for (Iterator<PayloadNode> it = node.getDependencies().iterator(); it.hasNext();)
			visit(it.next(), sorted, done, visiting);
		visiting.remove(node);
		done.add(node);
		sorted.add(node);
	}
}
