package ncsa.gis.network.datasets;

import java.io.Serializable;
import java.util.Map;

/**
 * Node of the directed graph, the end point of links. It carries the guid of its node feature and
 * a raw map of values the analyses copy from that feature. Being Serializable lets Graph.clone()
 * copy it.
 */
public class Node implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String featureGuid;
	/**
	 * Null until setValues is called.
	 */
	private Map values;

	public Node(int id, String featureGuid) {
		this.id = id;
		this.featureGuid = featureGuid;
	}

	public int getId() {
		return id;
	}

	public String getFeatureGuid() {
		return featureGuid;
	}

	public Map getValues() {
		return values;
	}

	public void setValues(Map values) {
		this.values = values;
	}
}
