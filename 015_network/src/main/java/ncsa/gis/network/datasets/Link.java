/*
 * Models one directed link between two nodes: an integer id, the guid of its source feature,
 * optional field names and a raw map of attribute values. Links compare and print by id alone, so
 * sorting orders them by id. values stays null until setValues is called.
 */
package ncsa.gis.network.datasets;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Link implements Comparable<Link>,Serializable {
  private static final long serialVersionUID = 1L;
  private int id;
	private Node fromNode;
	private Node toNode;
	private List<String> fieldNames;
	private Map values;
	private String featureGuid;
	
	public String getFeatureGuid() {
	  return featureGuid;
	}

  public void setFeatureGuid(String featureGuid) {
    this.featureGuid = featureGuid;
  }

  public Link(int id, String featureGuid, Node fromNode, Node toNode) {
		// Field names are left null.
		this(id,featureGuid,fromNode,toNode,null);
	}
	
	public Link(int id, String featureGuid, Node fromNode, Node toNode
			,List<String> fieldNames ) {
		this.id = id;
		this.fromNode = fromNode;
		this.toNode = toNode;
		this.fieldNames = fieldNames;
		this.featureGuid = featureGuid;
	}
	
	public List<String> getFieldNames() {
		return fieldNames;
	}
	
	public void setFieldNames(List<String> fieldNames) {
		this.fieldNames = fieldNames;
	}
	
	public Map getValues() {
		return values;
	}

	public void setValues(Map values) {
		this.values = values;
	}

	/**
	 * Reads through the node object, so fromNode must be set first; getToNodeId needs toNode in
	 * the same way.
	 */
	public int getFromNodeId() {
		return this.fromNode.getId();
	}

	public Node getFromNode() {
		return fromNode;
	}

	public void setFromNode(Node fromNode) {
		this.fromNode = fromNode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getToNodeId() {
		return this.toNode.getId();
	}

	public Node getToNode() {
		return toNode;
	}

	public void setToNode(Node toNode) {
		this.toNode = toNode;
	}

	/**
	 * Compares ids directly. It returns 0 for two distinct Link objects that carry the same id.
	 */
	public int compareTo(Link o) {
		if (this.id < o.getId()) {
			return -1;
		} else if (this.id == o.getId()) {
			return 0;
		} else return 1;
	}
	
	@Override
	public String toString() {
		return Integer.toString(getId());
	}
}
