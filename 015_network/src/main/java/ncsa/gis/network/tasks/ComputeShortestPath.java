package ncsa.gis.network.tasks;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.Stack;

import ncsa.gis.Dataset;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;
import ncsa.gis.network.datasets.NetworkDataset;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureCollections;
import org.geotools.feature.FeatureIterator;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory;

/**
 * Runs Dijkstra's method from startNodeId over the network graph and collects the features of the
 * links on the paths to each end node into a LineString dataset, returned under "shortestpath".
 */
public class ComputeShortestPath implements Task {

	private final Logger logger = Logger.getLogger(this.getClass());
	public final static String KEY_NETWORK = "network";
	public final static String KEY_STARTNODE = "startNodeId";
	public final static String KEY_ENDNODES = "endNodeId";
	public final static String KEY_COSTFIELD = "costField";
	public final static String KEY_RESULTNAME = "resultName";
	
	/**Name of the output dataset**/
	private String resultName;
	/**Field name by which shortest path is to be computed**/
	private String costField;
	/**Network dataset which contains the link features and the graph**/
	private NetworkDataset network;
	/**Source node from where to start**/
	private int startNodeId;
	/**Target nodes to which paths are to be computed**/
	private List<Integer> endNodeId;
	/**Result**/
	private FeatureDataset result;
	/**Distance map with distance of all nodes from startnode**/
	private Map<Integer, Double> shortestDistances;
	/**predecessors for all nodes tracking their predecessors as to how we received their distance**/
	private Map<Integer, Integer> predecessors;
	/**Comparator ordering nodes by their current shortest distance**/
	private Comparator<Integer> ditanceComparator;
	/**Identifies nodes whose all neighbors have been visited**/
	private Set<Integer> visitedNodes;
	/**Priority queue of unvisited nodes, it is maintained in ascending order of distance**/
	private PriorityQueue<Integer> unvisitedNodes;
	/**
	 * Prepare the class for usage
	 */
	public ComputeShortestPath() {
		/**Step: Initialized data structures**/
		ditanceComparator = new Comparator<Integer>() {
			@Override
			public int compare(Integer first, Integer second) {
				// Both ids must be keys of shortestDistances; a missing id unboxes null and throws
				// NullPointerException.
				double firstDistance = shortestDistances.get(first);
				double secondDistance = shortestDistances.get(second);
				if (firstDistance > secondDistance) return 1;
				if (firstDistance < secondDistance) return -1;
				return 0;
			}
		};
		visitedNodes = new HashSet<Integer>();
		shortestDistances = new HashMap<Integer, Double>();
		predecessors = new HashMap<Integer, Integer>();
		// 50 is only the initial capacity; the queue grows as needed.
		unvisitedNodes = new PriorityQueue<Integer>(50, ditanceComparator);
	}
	
	/**
	 * Computes the shortest paths from the start node to every end node.
	 * <p>
	 * Step: Initialize the graph
	 * 1. Assign each link the cost read from its matching feature
	 * 2. Initialize every node's distance to +INFINITY
	 * Step: Determine the shortest distances using Dijkstra's method
	 * Step: Build the result dataset from the links on the paths
	 */
	public void computeShortestPath(IProgressMonitor monitor) throws Exception {

		// Order matters: init resets costs and distances, dijkstra fills distances and
		// predecessors, and generatePathMap reads those predecessors.
		init(monitor);
		/*Step: Compute Shortest Values for each node.*/
		dijkstra(monitor);
		/*Step: Create the Shortest Path.*/
		generatePathMap(monitor);
	}
	
	/*Step: Initialize link costs and node distances.*/
	public void init(IProgressMonitor monitor) throws Exception {

		// This only logs; a null network then fails with NullPointerException on the next
		// statement.
		if (network == null) logger.error("Network dataset is mandatory");

		/*Step: Get the network graph.*/
		Graph graph = network.getGraph();
		
		Map<Integer, Link> edges = graph.getLinks();		
		FeatureCollection features = network.getFeatures();
		FeatureIterator iterator = features.features();
		try {
			/*Log the ids of all features.*/
			while (iterator.hasNext()) { 
				logger.debug(iterator.next().getID());
			}
		} finally {
			features.close(iterator);
		}
		/** Step: Assign each link the cost of the feature with the same id.**/
		FilterFactory factory = CommonFactoryFinder.getFilterFactory(GeoTools.getDefaultHints());
		for (int edgeKey : edges.keySet()) {
			Link edge = edges.get(edgeKey);
			String guId = edge.getFeatureGuid();
			// Matches the feature whose "guid" attribute equals the link's feature guid.
			Filter filter = factory.equals(factory.property("guid"), factory.literal(guId));
			FeatureCollection coll = features.subCollection(filter);
			logger.debug("Link "+edgeKey+"("+guId+"): " + coll.size());
			Map<String, Double> cost = new HashMap<String, Double>();
			FeatureIterator it = coll.features();
			// At least one feature must match each link; only the first match is read.
			Feature feature = it.next();
			coll.close(it);
			// The cost attribute must hold a Double; a null value throws NullPointerException and
			// any other numeric type fails the cast.
			double costValue = (Double) feature.getAttribute(costField);
			// Stored under "cost", the key dijkstra reads back.
			cost.put("cost", costValue);
			logger.debug(guId + ": cost(" + costValue + ")");
			
			edge.setValues(cost);
		}
		
		/*Step:Clean for new trace routes.*/
		visitedNodes.clear();
		// Cleared so one instance can be run again, e.g. with another start node.
		shortestDistances.clear();
		predecessors.clear();
		unvisitedNodes.clear();

		/*Step: Initialize every node's distance as infinity and mark it as having no predecessor.*/
		for (int nodeId : graph.getNodes().keySet()) {
			// A predecessor of -1 ends the walk in getPathInNodes and getPathInLinks, so no node
			// may have the id -1.
			shortestDistances.put(nodeId, Double.POSITIVE_INFINITY);
			predecessors.put(nodeId, new Integer(-1));
		}
	}

	/*Step: Determine the shortest path Using Dijkstras method
	 */
	public void dijkstra(IProgressMonitor monitor) {
		
		if (network == null) logger.error("Network dataset is mandatory");
		Graph graph = network.getGraph();

		/*Step: initialize source node distance as 0.*/
		unvisitedNodes.add(startNodeId);
		// Adding before setting the distance works here only because the queue is empty after
		// init, so no comparison runs.
		shortestDistances.put(startNodeId, new Double(0));

		/*Step: loop through unvisited nodes.*/
		while (!unvisitedNodes.isEmpty()) {
			/* Get the node with the minimal distance*/
			int nodeId = unvisitedNodes.poll();
			// A node may be queued more than once; polling it again relaxes nothing new, since its
			// distance is already minimal when costs are non-negative.
			visitedNodes.add(nodeId);
			
			/*Step: Get all adjacent links of the node.*/
			for (Link link : graph.getAdjacentLinks(nodeId)) {
				// Only the link's to-node is relaxed.
				int neigh = link.getToNode().getId();
				/*Step: Cost of the current edge.*/
				double costValue = (Double) link.getValues().get("cost");
				/*Step: Cost processing.*/
				double updateDistance = shortestDistances.get(nodeId) + costValue;

				/*If a shorter route has been found*/
				if (updateDistance < shortestDistances.get(neigh).doubleValue()) {
					/*Step: Move towards lowest route.*/
					shortestDistances.put(neigh, updateDistance);
					// A node that is never reached keeps distance +INFINITY and predecessor -1.
					predecessors.put(neigh, nodeId);
					/*Step: Finally add the unvisited nodes and its distance to collection.*/
					unvisitedNodes.add(neigh);
				}
				
			}	
		}
	
	}
	
	public void generatePathMap(IProgressMonitor monitor) throws Exception {
		
		Map<Integer, Link> edges = network.getGraph().getLinks();
		
		final Set<String> visitedGuids = new HashSet<String>();
		
		FilterFactory factory = CommonFactoryFinder.getFilterFactory(GeoTools.getDefaultHints());
		FeatureCollection collection = FeatureCollections.newCollection();
		for (Integer node : endNodeId) {
			List<Integer> path = getPathInLinks(node);
			logger.debug("Path: " + path);
			int curnode = 0;
			for (Integer linkId : path) {
				Link link = edges.get(linkId);
				String guId = link.getFeatureGuid();
				curnode++;
				/* Only add the ones we haven't add yet */
				if (visitedGuids.add(guId)) {
					collection.addAll(network.getFeatures(factory.equals(factory.property("guid"), factory.literal(guId))));
				}
			}
		}
		
		final DataStore collectionDataStore = new CollectionDataStore(collection);
		FeatureSource fs = collectionDataStore.getFeatureSource(collection.getSchema().getTypeName());
		logger.debug(collection.getDefaultGeometry());
		
		result = new FeatureDataset();

		result.setFeatureSource(fs);

		// The geometry type is fixed to "LineString" whatever the link features hold.
		result.setFeatureGeometryType("LineString");

		result.setFriendlyName(resultName);
		// a plain line dataset: the network type would have it stored as a network, which it is not
		result.setTypeId("ncsa.gis.schemas.anonymousLineString.v.1.0");

		Style style = StyleProvider.createStyle(result);
		
		if (style == null) {
			StyleBuilder sBuilder = new StyleBuilder();
			style = sBuilder.createStyle(sBuilder.createLineSymbolizer());
		}
		
		result.setStyle(style);
		
	}

	/*Step: Build the path to a node as its ordered list of nodes
	 * 1. Create a stack and push each node while following the predecessors
	 * 2. Stop at a node without predecessor (-1)
	 * 3. Pop out the nodes from the stack one by one
	 * 4. Add to result list
	 * */
	public List<Integer> getPathInNodes(int targetId) {
		/*List containing path */
		List<Integer> path = new LinkedList<Integer>();		
		/*Trace stack*/
		Stack<Integer> stack = new Stack<Integer>();		
		/*Step: for the current node push it to the stack*/
		int tar = targetId;
		/*Note: -1 marks a node without predecessor*/
		while (tar != -1) {			
			/*Step: push to stack each time we are visiting a node*/
			stack.add(tar);
			/*Get the vertex which pointed to current*/
			tar = predecessors.get(tar);
		}
		/*Step: Stack holds the nodes in reverse order*/
		while (!stack.empty()) {
			// Example: predecessors 5->3, 3->1 and 1->-1 give [1, 3, 5] for target 5; an unreached
			// target gives just [target].
			path.add(stack.pop());
		}
		return path;
	}
	
	/*Step: Build the path to a node as its ordered list of link ids
	 * 1. Create a stack and push each node while following the predecessors
	 * 2. Stop at a node without predecessor (-1)
	 * 3. Pop out the nodes one by one and look up the link of each current->next pair
	 * 4. Add to result list
	 * */
	public List<Integer> getPathInLinks(int targetId) {
		List<Integer> path = new LinkedList<Integer>();		
		Stack<Integer> stack = new Stack<Integer>();
		/*Step: for the current node push it to the stack*/		
		int tar = targetId;		
		while (tar != -1) {
			stack.add(tar);			
			// An id that is not a graph node maps to null here, and unboxing it throws
			// NullPointerException.
			tar = predecessors.get(tar);			
		}		
		// The stack is never empty, because the target is pushed at least once; the start node or
		// an unreached target yields an empty link list.
		int current = stack.pop();
		int next = -1;
		while (!stack.empty()) {
			next = stack.pop();
			// Example: nodes 1, 3, 5 give the ids of getLink(1,3) and getLink(3,5), so a link must
			// exist for each consecutive pair.
			path.add(network.getGraph().getLink(current, next).getId());
			current = next;
		}
		return path;
	}

	@Override
	public void execute(IProgressMonitor monitor) throws TaskException {
		
		try {
			// A failure is passed on to the caller as a TaskException.
			computeShortestPath(monitor);
		} catch (Exception e) { throw new TaskException("Failed to compute the shortest path", e); }
		
	}

	public Map<String, Dataset> getResults() {

		Map<String, Dataset> result = new HashMap<String, Dataset>();
		result.put("shortestpath", this.result);
		
		return result;
	}

	/**
	 * Gets the resultName.
	 * 
	 * @return the resultName.
	 */
	public String getResultName() {

		return resultName;
	}

	/**
	 * Sets the resultName.
	 * 
	 * @param resultName
	 *            The resultName to set.
	 */
	public void setResultName(String resultName) {

		this.resultName = resultName;
	}

	/**
	 * Gets the costField.
	 * 
	 * @return the costField.
	 */
	public String getCostField() {

		return costField;
	}

	/**
	 * Sets the costField.
	 * 
	 * @param costField
	 *            The costField to set.
	 */
	public void setCostField(String costField) {

		this.costField = costField;
	}

	/**
	 * Gets the endNodeId.
	 * 
	 * @return the endNodeId.
	 */
	public List<Integer> getEndNodeId() {

		return endNodeId;
	}

	/**
	 * Sets the endNodeId.
	 * 
	 * @param endNodeId
	 *            The endNodeId to set.
	 */
	public void setEndNodeId(List<Integer> endNodeId) {

		this.endNodeId = endNodeId;
	}

	/**
	 * Gets the network.
	 * 
	 * @return the network.
	 */
	public NetworkDataset getNetwork() {

		return network;
	}

	/**
	 * Sets the network.
	 * 
	 * @param network
	 *            The network to set.
	 */
	public void setNetwork(NetworkDataset network) {

		this.network = network;
	}

	/**
	 * Gets the startNodeId.
	 * 
	 * @return the startNodeId.
	 */
	public int getStartNodeId() {

		return startNodeId;
	}

	/**
	 * Sets the startNodeId.
	 * 
	 * @param startNodeId
	 *            The startNodeId to set.
	 */
	public void setStartNodeId(int startNodeId) {

		this.startNodeId = startNodeId;
	}

}
