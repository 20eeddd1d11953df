/*
 * Runs Dijkstra's single-source search over a Graph, using a named entry in each link's values map
 * as the link cost. The constructor calls init, which sets every node's distance to infinity and
 * its predecessor to -1. dijkstra then fills shortestDistances and predecessors outward from the
 * start node, and the two path methods walk predecessors back from an end node. The priority queue
 * orders node ids by reading the shared distance map. Calls must therefore go init, then dijkstra,
 * then the path queries.
 */
package ncsa.gis.network.algorithms;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.Stack;

import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;

import org.apache.log4j.Logger;

public class ShortestPathSearch {
	private final Logger logger = Logger.getLogger(getClass());
	private Graph graph;
	private int startNodeId;
	private String costField;
	
	/**
	 * Orders node ids by their current entry in shortestDistances, smallest first. The heap does
	 * not move an id whose distance drops after it was queued, so dijkstra adds the id again on
	 * each improvement and a node can sit in the queue more than once.
	 */
	private Comparator<Integer> ditanceComparator = new Comparator<Integer>() {
		public int compare(Integer o1, Integer o2) {
			double d1 = shortestDistances.get(o1);
			double d2 = shortestDistances.get(o2);
			
			if (d1 > d2) {
				return 1;
			} else if (d1 < d2) {
				return -1;
			} else {
				return 0;
			}
		}
	};
	
	private Set<Integer> visitedNodes = new HashSet<Integer>();
	
	private Map<Integer,Double> shortestDistances = new HashMap<Integer,Double>();
	private Map<Integer,Integer> predecessors = new HashMap<Integer,Integer>();
	
	private PriorityQueue<Integer> unvisitedNodes = new PriorityQueue<Integer>(50,ditanceComparator);

	public ShortestPathSearch(Graph network, String costField, int startNodeId) {
		this.graph = network;
		this.costField = costField;
		this.startNodeId = startNodeId;
		init();
	}

	/**
	 * Resetting every map lets one instance be reused after setStartNodeId or setNetwork. Every
	 * link's to-node must appear in getNodes, because dijkstra unboxes its distance entry.
	 */
	public void init() {

		if (graph == null)
			logger.error("Graph is mandatory");

		graph.getLinks();

		// clear all sets and lists
		visitedNodes.clear();
		shortestDistances.clear();
		predecessors.clear();
		unvisitedNodes.clear();

		for (int nodeId:graph.getNodes().keySet()) {
			shortestDistances.put(nodeId, Double.POSITIVE_INFINITY);
			predecessors.put(nodeId, new Integer(-1));
		}
	}

	public void dijkstra() {
		if (graph == null) {
			logger.error("Network is mandatory");
		}

		// If startNodeId has no outgoing links, getAdjacentLinks returns an empty list and the
		// search stops after one poll.
		unvisitedNodes.add(startNodeId);
		shortestDistances.put(startNodeId, new Double(0));

		while (!unvisitedNodes.isEmpty()) {
			// The same id can be polled again after a later improvement. When costs are
			// non-negative, relaxing it again with its final distance lowers nothing.
			int currentNodeId = unvisitedNodes.poll();
			visitedNodes.add(currentNodeId);

			List<Link> links = graph.getAdjacentLinks(currentNodeId);

			for (Link l : links) {
				int toNodeId = l.getToNode().getId();

				// The entry is cast to Double, so each link must hold a Double under costField.
				// Example: a node at distance 3.0 with a link cost of 2.5 offers 5.5 to the
				// to-node.
				double cost = shortestDistances.get(currentNodeId)
						+ (Double) l.getValues().get(costField);

				// Strict less-than keeps the first predecessor found, so an equal-cost path found
				// later does not replace it.
				if (cost < shortestDistances.get(toNodeId)
						.doubleValue()) {
					shortestDistances.put(toNodeId, cost);
					predecessors.put(toNodeId, currentNodeId);
					unvisitedNodes.add(toNodeId);
				}
			}
		}
	}

	/**
	 * Pushes ids from endNode back to the -1 sentinel set by init, then pops them so the list runs
	 * from start to end. Example: predecessors 7→4, 4→1 and 1→-1 give [1, 4, 7]. An unreached end
	 * node yields just [endNode].
	 */
	public List<Integer> getPathInNodes(int endNode) {
		List<Integer> ll = new LinkedList<Integer>();

		Stack<Integer> s = new Stack<Integer>();

		int cn = endNode;

		while (cn != -1) {
			s.add(cn);
			cn = predecessors.get(cn);
		}

		while (!s.empty()) {
			ll.add(s.pop());
		}

		return ll;
	}

	/**
	 * Rebuilds the same node sequence and looks up the link between each consecutive pair with
	 * graph.getLink. A path of n nodes gives n-1 link ids in travel order, and an unreached end
	 * node gives an empty list.
	 */
	public List<Integer> getPathInLinks(int endNode) {
		List<Integer> ll = new LinkedList<Integer>();
		Stack<Integer> s = new Stack<Integer>();
		
		int nd = endNode;

		while (nd != -1) {
			s.add(nd);
			nd = predecessors.get(nd);
		}

		int fn = s.pop();
		int tn = -1;

		while (!s.empty()) {
			tn = s.pop();
			Link l = graph.getLink(fn, tn);
			ll.add(l.getId());
			fn = tn;
		}
		return ll;
	}

	public String getCostField() {
		return costField;
	}

	public void setCostField(String costField) {
		this.costField = costField;
	}

	public Graph getNetwork() {
		return graph;
	}

	public void setNetwork(Graph network) {
		this.graph = network;
	}

	public int getStartNodeId() {
		return startNodeId;
	}

	public void setStartNodeId(int startNodeId) {
		this.startNodeId = startNodeId;
	}

	public Map<Integer, Double> getShortestDistances() {
		return shortestDistances;
	}

	public void setShortestDistances(Map<Integer, Double> shortestDistances) {
		this.shortestDistances = shortestDistances;
	}

	public Map<Integer, Integer> getPredecessors() {
		return predecessors;
	}

	public void setPredecessors(Map<Integer, Integer> predecessors) {
		this.predecessors = predecessors;
	}
}
