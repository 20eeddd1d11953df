/*
 * Represents a directed network as maps of nodes and links by id, plus a forward star: a map from
 * each from-node id to the links that leave it. The adjacency and getLink lookups read the forward
 * star. The four-argument constructor builds it together with a map from feature guid to link ids.
 * setLinks and setNodes replace their maps without rebuilding either index, so the indexes match
 * only the links given to that constructor. clone deep-copies the graph through Java
 * serialization, so every object it reaches must be serializable.
 */
package ncsa.gis.network.datasets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Graph implements Serializable {
	
	private static final long serialVersionUID = 1845491089577550965L;
	
	/**
	 * A node with no outgoing links has no entry here. The adjacency methods turn that case into
	 * an empty list.
	 */
	protected Map<Integer,LinkedList<Link>> forwardStar 
		= new HashMap<Integer,LinkedList<Link>>();
	
	protected Map<Integer,Node> nodes 
		= new HashMap<Integer,Node>();
	
	protected Map<Integer,Link> links 
		= new HashMap<Integer,Link>();
	
	/**
	 * Several links can share a feature guid, so each entry holds a list of link ids.
	 */
	protected Map<String,LinkedList<Integer>> lookupFeatureIdToLinkIds =
		new HashMap<String,LinkedList<Integer>>();
	
	protected String linkShapefileLoc;
	
	protected String nodeShapefileLoc;
	
	public Graph() {
		// Empty
	}
	
	public Graph(Map<Integer,Link> links, Map<Integer,Node> nodes,
			String linkShapefileLoc, String nodeShapefileLoc) {
		this.linkShapefileLoc = linkShapefileLoc;
		this.nodeShapefileLoc = nodeShapefileLoc;
		this.links = links;
		this.nodes = nodes;
		
	    // Each link is appended under its from-node id. The order within a list follows the
	    // HashMap iteration order of the links map, which is unspecified.
	    for (int linkId: links.keySet()) {
			Link link = links.get(linkId);
			Node fromNode = link.getFromNode();
			if (forwardStar.containsKey(fromNode.getId())) {
				forwardStar.get(fromNode.getId()).add(link);
			}
			else {
				LinkedList<Link> ll = new LinkedList<Link>();
				ll.add(link);
				forwardStar.put(fromNode.getId(), ll);
			}
			// A HashMap accepts a null key, so links with a null guid are grouped together under
			// null.
			if (lookupFeatureIdToLinkIds.containsKey(link.getFeatureGuid()))
				lookupFeatureIdToLinkIds.get(link.getFeatureGuid()).add(linkId);
			else {
				LinkedList<Integer> ll = new LinkedList<Integer>();
				ll.add(linkId);
				lookupFeatureIdToLinkIds.put(link.getFeatureGuid(),ll);
			}
		
		}
	}

	public Map<Integer,Link> getLinks() {
		return links;
	}

	public void setLinks(Map<Integer,Link> links) {
		this.links = links;
	}

	public String getLinkShapefileLoc() {
		return linkShapefileLoc;
	}

	public void setLinkShapefileLoc(String linkShapefileLoc) {
		this.linkShapefileLoc = linkShapefileLoc;
	}

	public Map<Integer,Node> getNodes() {
		return nodes;
	}

	public void setNodes(Map<Integer,Node> nodes) {
		this.nodes = nodes;
	}
	
	public String getNodeShapefileLoc() {
		return nodeShapefileLoc;
	}

	public void setNodeShapefileLoc(String nodeShapefileLoc) {
		this.nodeShapefileLoc = nodeShapefileLoc;
	}

	/**
	 * Returns the stored list itself, so a caller that changes it changes the graph. A node
	 * without outgoing links gets a fresh empty list, which is not stored.
	 */
	public List<Link> getAdjacentLinks(Node node) {
		LinkedList<Link> ll = forwardStar.get(node.getId());
		if (ll == null) return new LinkedList<Link>();
			return ll;
	}
	
	public List<Link> getAdjacentLinks(int node) {
		LinkedList<Link> ll = forwardStar.get(node);
		if (ll == null) return new LinkedList<Link>();
			return ll;
	}
	/**
	 * Builds a new list holding each outgoing link's to-node, one per link, so parallel links
	 * repeat the same node.
	 */
	public List<Node> getAdjacentNodes(Node node) {
		List<Link> ll = forwardStar.get(node.getId());
		List<Node> nl = new LinkedList<Node>();
		if (ll == null) return nl;
		for (Link l:ll) {
			nl.add(l.getToNode());
		}
		return nl;
	}

	public List<Node> getAdjacentNodes(int node) {
		List<Link> ll = forwardStar.get(node);
		List<Node> nl = new LinkedList<Node>();
		if (ll == null) return nl;
		for (Link l:ll) {
			nl.add(l.getToNode());
		}
		return nl;
	}

	/**
	 * Returns the first link in fromNodeId's list that ends at toNodeId, or null if none does.
	 * fromNodeId must have outgoing links, because this reads the forward star directly, without
	 * the empty-list fallback.
	 */
	public Link getLink(int fromNodeId, int toNodeId) {
		for (Link l:forwardStar.get(fromNodeId)) {
			if (l.getToNodeId() == toNodeId) return l;
		}
		return null;
	}

	public Map<Integer,LinkedList<Link>> getForwardStar() {
		return forwardStar;
	}

	public void setForwardStar(Map<Integer,LinkedList<Link>> forwardStar) {
		this.forwardStar = forwardStar;
	}
	
	/**
	 * Returns null, not an empty list, for a guid that no link carries.
	 */
	public List<Integer> getLinkIds(String fid) {
		return lookupFeatureIdToLinkIds.get(fid);
	}
	
	/**
	 * Serializes this graph into a byte array and reads it back, so the copy shares no objects
	 * with the original. On IOException or ClassNotFoundException it prints the stack trace and
	 * returns null.
	 */
	@Override
	public Graph clone() {
	    try {
	      // Write the object out to a byte array
	      ByteArrayOutputStream bos = new ByteArrayOutputStream();
	      ObjectOutputStream out = new ObjectOutputStream(bos);
	      out.writeObject(this);
	      out.flush();
	      out.close();

	      // Make an input stream from the byte array and read
	      // a copy of the object back in.
	      ObjectInputStream in = new ObjectInputStream(
	          new ByteArrayInputStream(bos.toByteArray()));
	      Graph graph = (Graph) in.readObject();
	      in.close();
	      return graph;
	    } catch (IOException e) {
	      e.printStackTrace();
	    } catch (ClassNotFoundException e) {
	      e.printStackTrace();
	    }
	    return null;
	  }

    public Map<String, LinkedList<Integer>> getLookupFeatureIdToLinkIds() {
      return lookupFeatureIdToLinkIds;
    }

    public void setLookupFeatureIdToLinkIds(
        Map<String, LinkedList<Integer>> lookupFeatureIdToLinkIds) {
      this.lookupFeatureIdToLinkIds = lookupFeatureIdToLinkIds;
    }
	
}
