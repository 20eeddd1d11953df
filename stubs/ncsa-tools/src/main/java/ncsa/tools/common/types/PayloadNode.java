/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.types), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.types;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a dependency graph carrying an object; TopoSort orders the nodes so that each comes
 * after the nodes it depends on.
 */
public class PayloadNode {

	private String name;
	private Object payload;
	private List<PayloadNode> dependencies = new ArrayList<PayloadNode>();

	public PayloadNode(String name, Object payload) {
		this.name = name;
		this.payload = payload;
	}

	/**
	 * Records that this node comes after the given node. A dependency given twice counts once.
	 */
	public void addDependency(PayloadNode node) {
		if (!dependencies.contains(node))
			dependencies.add(node);
	}

	public List<PayloadNode> getDependencies() {
		return dependencies;
	}

	public String getName() {
		return name;
	}

	public Object getPayload() {
		return payload;
	}

	public String toString() {
		return name;
	}
}
