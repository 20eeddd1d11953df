/* Part of the stand-in for GeoTools 2.4's indexed shapefile data store: the quadtree, written from this program's callers. */
package org.geotools.data.shapefile.indexed;

import java.util.ArrayList;
import java.util.List;

import com.vividsolutions.jts.geom.Envelope;

/**
 * A quadtree of record envelopes over a fixed extent. An entry sits in the deepest node, at most
 * maxDepth levels down, whose quarter holds it whole.
 */
final class QuadTree {

	private final Node root;

	private final int maxDepth;

	QuadTree(Envelope extent, int maxDepth) {
		this.root = new Node(new Envelope(extent));
		this.maxDepth = Math.max(1, maxDepth);
	}

	private static final class Node {
		final Envelope bounds;

		final List entries = new ArrayList();

		Node[] children;

		Node(Envelope bounds) {
			this.bounds = bounds;
		}
	}

	private static final class Entry {
		final Envelope envelope;

		final int record;

		Entry(Envelope envelope, int record) {
			this.envelope = envelope;
			this.record = record;
		}
	}

	void insert(Envelope envelope, int record) {
		Node node = root;
		for (int depth = 1; depth < maxDepth; depth++) {
			if (node.children == null) {
				Envelope b = node.bounds;
				double mx = (b.getMinX() + b.getMaxX()) / 2;
				double my = (b.getMinY() + b.getMaxY()) / 2;
				node.children = new Node[] { new Node(new Envelope(b.getMinX(), mx, b.getMinY(), my)),
						new Node(new Envelope(mx, b.getMaxX(), b.getMinY(), my)),
						new Node(new Envelope(b.getMinX(), mx, my, b.getMaxY())),
						new Node(new Envelope(mx, b.getMaxX(), my, b.getMaxY())) };
			}
			Node next = null;
			for (int i = 0; i < 4 && next == null; i++) {
				if (node.children[i].bounds.contains(envelope)) {
					next = node.children[i];
				}
			}
			if (next == null) {
				break;
			}
			node = next;
		}
		node.entries.add(new Entry(envelope, record));
	}

	/**
	 * The records whose envelope meets the box.
	 */
	List query(Envelope box) {
		List result = new ArrayList();
		query(root, box, result);
		return result;
	}

	private void query(Node node, Envelope box, List result) {
		for (int i = 0; i < node.entries.size(); i++) {
			Entry e = (Entry) node.entries.get(i);
			if (e.envelope.intersects(box)) {
				result.add(Integer.valueOf(e.record));
			}
		}
		if (node.children != null) {
			for (int i = 0; i < 4; i++) {
				if (node.children[i].bounds.intersects(box)) {
					query(node.children[i], box, result);
				}
			}
		}
	}
}
