/*
 * Finds every node reachable from a start node by following links forward in breadth-first order,
 * and returns their ids with the start id included.
 */
package ncsa.gis.network.algorithms;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Node;

public class PathSearch {
	
	public static Set<Integer> BreadthFirstPathSearch(Graph network, Node fromNode) {

		Queue<Integer> q = new LinkedList<Integer>();

		q.add(fromNode.getId());
		Set<Integer> reachableNodeSet = new HashSet<Integer>();
		reachableNodeSet.add(fromNode.getId());
		while (!q.isEmpty()) {
			int cn = q.remove();
			List<Node> nnl = network.getAdjacentNodes(cn);
			if (!nnl.isEmpty()) {
				for (Node n:nnl) {
					int nn = n.getId();
					// A node is marked when it is queued, not when it is removed, so no id enters
					// the queue twice and a cycle cannot make the loop run forever.
					if (!reachableNodeSet.contains(nn)) {
						q.add(nn);
						reachableNodeSet.add(nn);
					}
				}
			}
		}
		return reachableNodeSet;
	}

}
