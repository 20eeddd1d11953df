/*
 * Indexes a graph's links in one pass. buildForwardStar collects each link's endpoint nodes by id,
 * groups links under their from-node id, and groups link ids under their feature guid. It then
 * hands all three maps to the graph and returns that same graph. buildBackwardStar returns its
 * argument untouched.
 */
package ncsa.gis.network.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import ncsa.gis.network.datasets.Graph;
import ncsa.gis.network.datasets.Link;
import ncsa.gis.network.datasets.Node;

public class NetworkUtils {
	public static Graph buildForwardStar(Graph graph) {
		Map forwardStar = new HashMap() ;
		Map links = graph.getLinks() ;
		Map nodes = new HashMap() ;
		Map lookupFeatureIdToLinkIds = new HashMap() ;
		
		Set linkIds = links.keySet() ;
		Object[] objLinkIds = linkIds.toArray() ;
		for (int i = 0; i < objLinkIds.length; i++) {
			Integer lnkId = (Integer) objLinkIds[i] ;
			Link anLink = (Link) links.get(lnkId) ;
			Node fromNode = anLink.getFromNode() ;
			Node toNode = anLink.getToNode() ;
			// When several Node objects share an id, the first one met is kept.
			if (!nodes.containsKey(fromNode.getId()))
				nodes.put(fromNode.getId(), fromNode) ;
			if (!nodes.containsKey(toNode.getId()))
				nodes.put(toNode.getId(), toNode) ;
			
			// outgoing links grouped by their start node
			if (forwardStar.containsKey(fromNode.getId())) ((LinkedList) forwardStar.get(fromNode.getId())).add(anLink) ;
			else {
				// Example: links 5 and 9 both starting at node 3 give key 3 the list [link 5, link
				// 9], in key-set order.
				LinkedList subLinks = new LinkedList() ;
				subLinks.add(anLink) ;
				forwardStar.put(fromNode.getId(), subLinks) ;
			}
			
			// link ids grouped by the feature they belong to
			if (lookupFeatureIdToLinkIds.containsKey(anLink.getFeatureGuid()))
				((LinkedList) lookupFeatureIdToLinkIds.get(anLink.getFeatureGuid())).add(lnkId) ;
			else {
				LinkedList subLinks = new LinkedList() ;
				subLinks.add(lnkId) ;
				lookupFeatureIdToLinkIds.put(anLink.getFeatureGuid(), subLinks) ;
			}
		}
		graph.setForwardStar(forwardStar) ;
		// The node map holds only nodes that are an endpoint of some link.
		graph.setNodes(nodes) ;
		graph.setLookupFeatureIdToLinkIds(lookupFeatureIdToLinkIds);
		
		return graph ;
	}
	
	public static Graph buildBackwardStar(Graph graph) {
		return graph ;
	}

}
