/*
 * Stands in for Zest's layout algorithm contract (org.eclipse.mylyn.zest.layouts), which no registry
 * serves: what GraphViewer.setLayoutAlgorithm takes. Written from this program's callers.
 */
package org.eclipse.mylyn.zest.layouts;

import org.eclipse.draw2d.graph.DirectedGraph;

/**
 * Places the nodes of a graph. Each node's data is a graph element and its width and height the
 * size of the element's figure; each edge's data is a relationship, from its source to its target
 * node. The algorithm sets every node's x and y.
 */
public interface LayoutAlgorithm {

	void applyLayout(DirectedGraph graph);
}
