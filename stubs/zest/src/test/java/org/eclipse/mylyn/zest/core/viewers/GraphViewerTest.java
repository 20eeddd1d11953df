/*
 * Puts a four-element graph, a chain A to B to C plus a lone D, in a shell, checks the ranking,
 * the spacing and the first connection's ends, then clicks B's centre and expects B selected.
 */
package org.eclipse.mylyn.zest.core.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Drives a GraphViewer as the use-case graph does: a relationship content provider over the
 * input, a label provider, then a click on a node.
 */
public class GraphViewerTest {

	@Test
	public void laysOutNodesAndConnectionsAndSelects() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			GraphViewer viewer = new GraphViewer(shell, SWT.NONE);
			viewer.setContentProvider(new IGraphEntityRelationshipContentProvider() {
				public Object[] getElements(Object input) {
					return (Object[]) input;
				}

				public Object[] getRelationships(Object source, Object dest) {
					// a chain A -> B -> C; D stands alone
					if (source.equals("A") && dest.equals("B") || source.equals("B") && dest.equals("C"))
						return new Object[] { source + "-" + dest };
					return new Object[0];
				}

				public void inputChanged(Viewer v, Object oldInput, Object newInput) {
				}

				public void dispose() {
				}
			});
			viewer.setLabelProvider(new LabelProvider());
			viewer.setInput(new Object[] { "A", "B", "C", "D" });
			shell.setSize(500, 500);
			shell.open();
			FigureCanvas canvas = (FigureCanvas) viewer.getControl();
			canvas.getLightweightSystem().getUpdateManager().performUpdate();

			List<?> layers = canvas.getContents().getChildren();
			List<?> connections = ((IFigure) layers.get(0)).getChildren();
			List<?> nodes = ((IFigure) layers.get(1)).getChildren();
			assertEquals(4, nodes.size());
			assertEquals(2, connections.size());
			Rectangle a = bounds(nodes, "A"), b = bounds(nodes, "B"), c = bounds(nodes, "C"), d = bounds(nodes, "D");
			// ranked along the connections, and no two nodes on top of each other
			assertTrue(a.bottom() <= b.y && b.bottom() <= c.y);
			assertTrue(!d.intersects(a) && !d.intersects(b) && !d.intersects(c));
			PolylineConnection ab = (PolylineConnection) connections.get(0);
			assertTrue(a.getExpanded(1, 1).contains(ab.getStart()) && b.getExpanded(1, 1).contains(ab.getEnd()));

			Event click = new Event();
			click.button = 1;
			click.x = b.getCenter().x - canvas.getViewport().getViewLocation().x;
			click.y = b.getCenter().y - canvas.getViewport().getViewLocation().y;
			canvas.notifyListeners(SWT.MouseDown, click);
			assertEquals("B", ((IStructuredSelection) viewer.getSelection()).getFirstElement());
		} finally {
			shell.dispose();
		}
	}

	private static Rectangle bounds(List<?> nodes, String text) {
		for (Object node : nodes)
			if (((Label) node).getText().equals(text))
				return ((Label) node).getBounds();
		throw new AssertionError(text);
	}
}
