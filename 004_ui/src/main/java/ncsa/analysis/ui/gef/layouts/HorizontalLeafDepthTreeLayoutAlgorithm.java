package ncsa.analysis.ui.gef.layouts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.mylyn.zest.layouts.LayoutAlgorithm;

/**
 * Lays a graph out from left to right by leaf depth: a node without incoming edges (an input) is in
 * the first column, and every other node one column right of the deepest node pointing at it, so
 * each analysis stands right of what feeds it and the last analysis rightmost. The nodes of a
 * column are stacked top to bottom in graph order; the columns are centred on each other.
 */
public class HorizontalLeafDepthTreeLayoutAlgorithm implements LayoutAlgorithm {

	private static final int COLUMN_GAP = 40;
	private static final int ROW_GAP = 15;

	/**
	 * @param styles the layout styles the viewer was given; the layout keeps the nodes' own sizes
	 */
	public HorizontalLeafDepthTreeLayoutAlgorithm(int styles) {
	}

	public void applyLayout(DirectedGraph graph) {
		Map<Node, Integer> depths = new HashMap<Node, Integer>();
		List<List<Node>> columns = new ArrayList<List<Node>>();
		for (int i = 0; i < graph.nodes.size(); i++) {
			Node node = graph.nodes.getNode(i);
			int depth = depth(node, depths, new ArrayList<Node>());
			while (columns.size() <= depth)
				columns.add(new ArrayList<Node>());
			columns.get(depth).add(node);
		}

		int tallest = 0;
		for (List<Node> column : columns)
			tallest = Math.max(tallest, height(column));

		int x = 0;
		for (List<Node> column : columns) {
			int width = 0;
			int y = (tallest - height(column)) / 2;
			for (Node node : column) {
				node.x = x;
				node.y = y;
				y += node.height + ROW_GAP;
				width = Math.max(width, node.width);
			}
			x += width + COLUMN_GAP;
		}
	}

	/**
	 * The length of the longest path from a node without incoming edges to the node; an edge that
	 * closes a cycle is not followed.
	 */
	private int depth(Node node, Map<Node, Integer> depths, List<Node> path) {
		Integer known = depths.get(node);
		if (known != null)
			return known.intValue();
		path.add(node);
		int depth = 0;
		for (int i = 0; i < node.incoming.size(); i++) {
			Node source = ((Edge) node.incoming.get(i)).source;
			if (source != null && !path.contains(source))
				depth = Math.max(depth, depth(source, depths, path) + 1);
		}
		path.remove(node);
		depths.put(node, Integer.valueOf(depth));
		return depth;
	}

	private int height(List<Node> column) {
		int height = 0;
		for (Node node : column)
			height += node.height + ROW_GAP;
		return Math.max(height - ROW_GAP, 0);
	}
}
