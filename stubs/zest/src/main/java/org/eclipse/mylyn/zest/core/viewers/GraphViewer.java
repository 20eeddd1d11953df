/*
 * Stands in for Zest's GraphViewer (org.eclipse.mylyn.zest.core.viewers), which no registry serves:
 * a JFace viewer that draws the content provider's elements as draw2d nodes and its relationships
 * as arrows between them, placed by a layout algorithm. Written from this program's callers.
 */
package org.eclipse.mylyn.zest.core.viewers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.ExclusionSearch;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.LayeredPane;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.mylyn.zest.layouts.LayoutAlgorithm;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * Every refresh rebuilds the graph from the content provider: one node per element, one
 * connection per relationship getRelationships gives for an ordered pair of elements, and lays it
 * out. A click selects the node under the pointer and outlines it and, if the style provider asks,
 * the nodes connected to it.
 */
public class GraphViewer extends StructuredViewer {

	/** Background of a node the style provider gives no colour. */
	private static final Color NODE_BACKGROUND = new Color(null, 216, 228, 248);

	/** Space around the laid out graph. */
	private static final int MARGIN = 10;

	/** Used when no algorithm is set: ranks top to bottom along the connections. */
	private static final LayoutAlgorithm DEFAULT_LAYOUT = new LayoutAlgorithm() {
		public void applyLayout(DirectedGraph graph) {
			new DirectedGraphLayout().visit(graph);
		}
	};

	private final FigureCanvas m_Canvas;
	private final Layer m_NodeLayer;
	private final Layer m_ConnectionLayer;
	private final Layer m_HighlightLayer;

	/** The node figure of each element, in content order. */
	private Map<Object, IFigure> m_Nodes = new LinkedHashMap<Object, IFigure>();
	/** Each connection's source element, target element and relationship. */
	private Map<PolylineConnection, Object[]> m_Connections = new IdentityHashMap<PolylineConnection, Object[]>();
	private List<Object> m_Selection = new ArrayList<Object>();

	private LayoutAlgorithm m_LayoutAlgorithm;
	/** The caller's style bits; kept, the look does not depend on them. */
	private int m_NodeStyle;
	private int m_ConnectionStyle;

	public GraphViewer(Composite parent, int style) {
		m_Canvas = new FigureCanvas(parent, style | SWT.DOUBLE_BUFFERED);
		m_Canvas.setBackground(ColorConstants.white);
		LayeredPane pane = new LayeredPane();
		m_NodeLayer = new Layer();
		m_NodeLayer.setLayoutManager(new XYLayout());
		m_ConnectionLayer = new Layer();
		m_HighlightLayer = new Layer();
		// these two are as large as the pane; only the nodes give it its size
		m_ConnectionLayer.setPreferredSize(new Dimension(0, 0));
		m_HighlightLayer.setPreferredSize(new Dimension(0, 0));
		pane.add(m_ConnectionLayer);
		pane.add(m_NodeLayer);
		pane.add(m_HighlightLayer);
		m_Canvas.setContents(pane);
		m_Canvas.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				Object element = findElementAt(e.x, e.y);
				List<Object> selection = new ArrayList<Object>();
				if (element != null)
					selection.add(element);
				if (!selection.equals(m_Selection)) {
					setSelectionToWidget(selection, false);
					updateSelection(getSelection());
				}
			}
		});
		hookControl(m_Canvas);
	}

	public Control getControl() {
		return m_Canvas;
	}

	public void setNodeStyle(int style) {
		m_NodeStyle = style;
	}

	public void setConnectionStyle(int style) {
		m_ConnectionStyle = style;
	}

	/**
	 * The algorithm here places a draw2d DirectedGraph built by applyLayout, unlike Zest's layout
	 * algorithms, which take layout entities, relationships and a bounding area.
	 */
	public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
		m_LayoutAlgorithm = algorithm;
	}

	/**
	 * Places the nodes by the layout algorithm; the connections follow them.
	 */
	public void applyLayout() {
		DirectedGraph graph = new DirectedGraph();
		Map<Object, Node> nodes = new LinkedHashMap<Object, Node>();
		for (Map.Entry<Object, IFigure> entry : m_Nodes.entrySet()) {
			Node node = new Node(entry.getKey());
			Dimension size = entry.getValue().getPreferredSize();
			node.width = size.width;
			node.height = size.height;
			nodes.put(entry.getKey(), node);
			graph.nodes.add(node);
		}
		for (Map.Entry<PolylineConnection, Object[]> entry : m_Connections.entrySet())
			graph.edges.add(new Edge(entry.getValue()[2], nodes.get(entry.getValue()[0]), nodes.get(entry.getValue()[1])));
		if (!nodes.isEmpty())
			(m_LayoutAlgorithm != null ? m_LayoutAlgorithm : DEFAULT_LAYOUT).applyLayout(graph);
		for (Node node : nodes.values())
			m_NodeLayer.setConstraint(m_Nodes.get(node.data), new Rectangle(node.x + MARGIN, node.y + MARGIN, node.width, node.height));
		m_NodeLayer.revalidate();
		highlight();
	}

	protected void inputChanged(Object input, Object oldInput) {
		refresh();
	}

	/** Rebuilds all nodes and connections from the content and lays them out. */
	protected void internalRefresh(Object element) {
		m_NodeLayer.removeAll();
		m_ConnectionLayer.removeAll();
		m_Nodes.clear();
		m_Connections.clear();
		if (getInput() == null)
			return;
		Object[] elements = getFilteredChildren(getInput());
		for (int i = 0; i < elements.length; i++) {
			IFigure figure = createNodeFigure(elements[i]);
			m_Nodes.put(elements[i], figure);
			m_NodeLayer.add(figure, new Rectangle(MARGIN, MARGIN, -1, -1));
		}
		IGraphEntityRelationshipContentProvider content = (IGraphEntityRelationshipContentProvider) getContentProvider();
		for (Object source : m_Nodes.keySet())
			for (Object dest : m_Nodes.keySet()) {
				if (source == dest)
					continue;
				Object[] relationships = content.getRelationships(source, dest);
				for (int i = 0; relationships != null && i < relationships.length; i++)
					addConnection(relationships[i], source, dest);
			}
		m_Selection.retainAll(m_Nodes.keySet());
		applyLayout();
	}

	private IFigure createNodeFigure(Object element) {
		IBaseLabelProvider provider = getLabelProvider();
		IEntityStyleProvider style = provider instanceof IEntityStyleProvider ? (IEntityStyleProvider) provider : null;
		IFigure figure = style != null ? style.getNodeFigure(element) : null;
		if (figure == null) {
			Label label = new Label(getText(element));
			if (provider instanceof ILabelProvider)
				label.setIcon(((ILabelProvider) provider).getImage(element));
			Color background = style != null ? style.getBackgroundColour(element) : null;
			Color foreground = style != null ? style.getForegroundColour(element) : null;
			Color border = style != null ? style.getBorderColor(element) : null;
			int borderWidth = style != null ? style.getBorderWidth(element) : 0;
			label.setOpaque(true);
			label.setBackgroundColor(background != null ? background : NODE_BACKGROUND);
			label.setForegroundColor(foreground != null ? foreground : ColorConstants.black);
			label.setBorder(new CompoundBorder(new LineBorder(border != null ? border : ColorConstants.black,
					Math.max(borderWidth, 1)), new MarginBorder(3)));
			figure = label;
		}
		IFigure tooltip = style != null ? style.getTooltip(element) : null;
		if (tooltip != null)
			figure.setToolTip(tooltip);
		return figure;
	}

	private void addConnection(Object relationship, Object source, Object dest) {
		PolylineConnection connection = new PolylineConnection();
		connection.setSourceAnchor(new ChopboxAnchor(m_Nodes.get(source)));
		connection.setTargetAnchor(new ChopboxAnchor(m_Nodes.get(dest)));
		connection.setTargetDecoration(new PolygonDecoration());
		String text = getText(relationship);
		if (text.length() > 0) {
			Label label = new Label(text);
			label.setOpaque(true);
			label.setBackgroundColor(ColorConstants.white);
			connection.add(label, new MidpointLocator(connection, 0));
		}
		m_ConnectionLayer.add(connection);
		m_Connections.put(connection, new Object[] { source, dest, relationship });
	}

	private String getText(Object element) {
		IBaseLabelProvider provider = getLabelProvider();
		String text = provider instanceof ILabelProvider ? ((ILabelProvider) provider).getText(element) : String.valueOf(element);
		return text == null ? "" : text; //$NON-NLS-1$
	}

	/** The element whose node is at a point of the canvas, or null. */
	private Object findElementAt(int x, int y) {
		// the outlines lie over the nodes
		IFigure figure = m_Canvas.getLightweightSystem().getRootFigure().findFigureAt(x, y,
				new ExclusionSearch(Collections.singleton(m_HighlightLayer)));
		for (; figure != null; figure = figure.getParent())
			for (Map.Entry<Object, IFigure> entry : m_Nodes.entrySet())
				if (entry.getValue() == figure)
					return entry.getKey();
		return null;
	}

	/** Outlines the selected nodes and, where the style provider asks, their neighbours. */
	private void highlight() {
		m_HighlightLayer.removeAll();
		IBaseLabelProvider provider = getLabelProvider();
		IEntityStyleProvider style = provider instanceof IEntityStyleProvider ? (IEntityStyleProvider) provider : null;
		for (Object element : m_Selection) {
			if (style != null && style.highlightAdjacentEntities(element)) {
				Color color = style.getAdjacentEntityHighlightColor(element);
				for (Object[] ends : m_Connections.values()) {
					if (ends[0].equals(element) && !m_Selection.contains(ends[1]))
						outline(ends[1], color != null ? color : ColorConstants.orange);
					if (ends[1].equals(element) && !m_Selection.contains(ends[0]))
						outline(ends[0], color != null ? color : ColorConstants.orange);
				}
			}
			Color color = style != null ? style.getNodeHighlightColor(element) : null;
			outline(element, color != null ? color : m_Canvas.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		}
	}

	private void outline(Object element, Color color) {
		Rectangle bounds = ((Rectangle) m_NodeLayer.getLayoutManager().getConstraint(m_Nodes.get(element))).getCopy();
		if (bounds.width < 0 || bounds.height < 0)
			bounds.setSize(m_Nodes.get(element).getPreferredSize());
		RectangleFigure box = new RectangleFigure();
		box.setFill(false);
		box.setLineWidth(2);
		box.setForegroundColor(color);
		box.setBounds(bounds.expand(3, 3));
		m_HighlightLayer.add(box);
	}

	protected Widget doFindInputItem(Object element) {
		return element != null && element.equals(getInput()) ? m_Canvas : null;
	}

	/**
	 * Always null in this stub, so StructuredViewer.update finds no widget for an element and
	 * changes nothing, unlike Zest, which returns the element's graph node or connection item;
	 * labels change here only on a refresh, which rebuilds every figure.
	 */
	protected Widget doFindItem(Object element) {
		return null;
	}

	/**
	 * Empty in this stub, unlike Zest, where updating an item resets the node's text and image
	 * from the label provider.
	 */
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
	}

	protected List getSelectionFromWidget() {
		return new ArrayList<Object>(m_Selection);
	}

	protected void setSelectionToWidget(List elements, boolean reveal) {
		m_Selection.clear();
		if (elements != null)
			for (Object element : elements)
				if (m_Nodes.containsKey(element) && !m_Selection.contains(element))
					m_Selection.add(element);
		highlight();
		if (reveal && !m_Selection.isEmpty())
			reveal(m_Selection.get(0));
	}

	public void reveal(Object element) {
		IFigure figure = m_Nodes.get(element);
		if (figure != null) {
			Rectangle bounds = (Rectangle) m_NodeLayer.getLayoutManager().getConstraint(figure);
			m_Canvas.scrollTo(Math.max(bounds.x - MARGIN, 0), Math.max(bounds.y - MARGIN, 0));
		}
	}
}
