/*
 * Builds a directed network graph from a link feature dataset and a node feature dataset, and
 * stores it in a Graph supplied by the caller. wrappedExecute checks the link schema for optional
 * columns, then hands off to one of two builders, chosen by whether a node dataset was given. The
 * node-based builder first reads every node into a map keyed by nodenwid. It then resolves each
 * link's fromnode and tonode against that map, turning undirected links into two opposite links,
 * and passes both maps to the graph before its forward star is built.
 */
package ncsa.maeviz.lifeline.tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ncsa.analysis.elf.tasks.AnalysisBaseTask;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;
import ncsa.gis.network.datasets.Node;
import ncsa.gis.network.utils.NetworkUtils;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.opengis.filter.FilterFactory2;

public class BuildUtilityNetwork extends AnalysisBaseTask{

	private FeatureDataset linkDataset;
	private FeatureDataset nodeDataset;
	/**
	 * These flags start true and wrappedExecute only ever clears them, so once a run has cleared
	 * one it stays false for later runs of the same task object.
	 */
	private boolean hasTopology = true;
	private boolean hasDirection = true;
	private boolean hasNodeDataset = true;
	/**
	 * The graph is filled in place rather than created here, so setNetworkGraph must be called
	 * before execution.
	 */
	private Graph networkGraph;
	
	@Override
	protected void wrappedExecute(IProgressMonitor progress)
			throws ScriptExecutionException {
		FeatureType linkType = linkDataset.getSchema();

		if(nodeDataset == null) 
			hasNodeDataset = false;
		if( linkType.find("fromnode") == -1)
			hasTopology = false;
		if( linkType.find("tonode") == -1)
			hasTopology = false;
		// Without a direction column the builder treats every link as direction 0, that is, as
		// running both ways.
		if( linkType.find("direction") == -1)
			hasDirection = false;
		
		try {
			if(hasNodeDataset)
				generateNetworkDataset(progress);
			else 
				generateNetworkDatasetWoNode(progress);
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure is rethrown as the framework's script exception, so the task fails
			// instead of leaving the graph half built.
			throw new ScriptExecutionException("failed to read network features: " + e.getMessage());
		}
	}
	
	public void generateNetworkDataset( IProgressMonitor progress ) throws IOException, ScriptExecutionException{
		//Create nodes 
		Map<Integer, Node>nodeMap = new HashMap<Integer, Node>();
		Map<Integer, Link>linkMap = new HashMap<Integer,Link>();
		FeatureCollection fc = nodeDataset.getFeatures();
		FeatureIterator iter = fc.features();
		try{
			while(iter.hasNext()){
				Feature feature = iter.next();
				//get the Node guid and id
				String guid = (String)feature.getAttribute("guid");
				// A repeated nodenwid replaces the earlier node in the map, so the last feature
				// with that id wins.
				int nodeId = (Integer)feature.getAttribute("nodenwid");
				Node node = new Node(nodeId, guid);
				nodeMap.put(nodeId, node);
			}	
		} finally {
			fc.close(iter);
		}
			
		//Create links based on their relationship with nodes
		Object node = null;
		FeatureCollection fCollection = linkDataset.getFeatures();
		FilterFactory2 filterFactory2 = CommonFactoryFinder
				.getFilterFactory2(GeoTools.getDefaultHints());
		// Collection_Max over linknwid gives the highest link id. Reverse links are numbered
		// upward from it, so they cannot collide with any id already in the dataset.
		int maxId = Integer.parseInt(filterFactory2.function("Collection_Max",filterFactory2.property("linknwid")).evaluate(fCollection).toString());
		FeatureIterator iterator = fCollection.features();
		try{
			while(iterator.hasNext()){
				Feature feature = iterator.next();
				String guid = (String)(feature.getAttribute("guid"));
				int id = Integer.parseInt(feature.getAttribute("linknwid").toString());
				int fromnode = Integer.parseInt(feature.getAttribute("fromnode").toString());
				int tonode = Integer.parseInt(feature.getAttribute("tonode").toString());
				Node fNode = nodeMap.get(fromnode);
				// An unknown endpoint aborts the whole build, and nothing reaches the graph,
				// because the maps are only handed over after the loop.
				if(fNode == null)
					throw new ScriptExecutionException("a node: " + fromnode + " doesn't exist");
				Node tNode = nodeMap.get(tonode);
				if(tNode == null)
					throw new ScriptExecutionException("a node: " + tonode + " doesn't exist");
				int direction = hasDirection ? Integer.parseInt(feature.getAttribute("direction").toString()) : 0;
				// Only 1 (one way, from to to) and 0 (both ways) create links; any other value
				// leaves the link out. Example: with maxId 10, link 3 with direction 0 from node 5
				// to node 7 yields link 3 (5 to 7) and link 11 (7 to 5), and the next
				// bidirectional link gets 12.
				if(direction == 1){
					Link linkObj = new Link(id,guid,fNode,tNode);
					linkMap.put(id, linkObj);	
				}else if(direction == 0){
					// bidirectional: add a reverse link under a new id above the current maximum
					maxId = maxId + 1;
					Link linkObj = new Link(id,guid,fNode,tNode);
					linkMap.put(id, linkObj);
					linkObj = new Link(maxId,guid,tNode,fNode);
					linkMap.put(maxId, linkObj);
				}
			}
		} finally {
			fCollection.close(iterator);
		}
		
		//build the network dataset/graph
		networkGraph.setLinks(linkMap);
		networkGraph.setNodes(nodeMap);	
		//find out the forward edges and backward edges for each node
		NetworkUtils.buildForwardStar(networkGraph);
	}
	
	public void generateNetworkDatasetWoNode( IProgressMonitor progress ) throws ScriptExecutionException{
		
	}

	public FeatureDataset getLinkDataset() {
		return linkDataset;
	}

	public void setLinkDataset(FeatureDataset linkDataset) {
		this.linkDataset = linkDataset;
	}

	public FeatureDataset getNodeDataset() {
		return nodeDataset;
	}

	public void setNodeDataset(FeatureDataset nodeDataset) {
		this.nodeDataset = nodeDataset;
	}

	public Graph getNetworkGraph() {
		return networkGraph;
	}

	public void setNetworkGraph(Graph networkGraph) {
		this.networkGraph = networkGraph;
	}
	
}
