/*
 * Top-level edit part for a use case, drawn as a bordered freeform layer with an XY layout policy
 * that returns no commands for moving or creating children. Its inner layout manager arranges
 * recipe figures as a directed graph. Each RecipeEditPart becomes a node sized by its figure's
 * preferred size, and each source connection becomes an edge. Draw2d's DirectedGraphLayout then
 * computes positions, which are written back as figure bounds.
 */
package ncsa.analysis.ui.gef.parts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.gef.model.Connection;
import ncsa.analysis.ui.gef.model.ModelAdaptor;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

public class UseCaseEditPart extends AbstractGraphicalEditPart {

	private final Logger logger = Logger.getLogger(getClass());
	static final Insets PADDING = new Insets(8, 6, 8, 6);
	static final Insets INNER_PADDING = new Insets(0);
	private final UseCase useCase;
	
	public UseCaseEditPart(UseCase useCase) {
		this.useCase = useCase;
	}

	@Override
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
        layer.setLayoutManager(new FreeformLayout());
        layer.setBorder(new LineBorder(1));

		return layer;
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new MyLayoutEditPolicy());
	}

	private class MyLayoutEditPolicy extends XYLayoutEditPolicy {
		 /**
		  * Returning null gives GEF no command, so drags that would move or resize children are
		  * not executed, and creation requests are refused the same way.
		  */
		 protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		        return null;
		 }

		 protected Command getCreateCommand(CreateRequest request) {
		        return null;
		 }
	}
	
	private class GraphLayoutManager extends AbstractLayout {

		@Override
		protected Dimension calculatePreferredSize(IFigure container, int hint,
				int hint2) {
			logger.debug("Calcing: " + container + " " + hint + " " + hint2);
			// Validates first so child bounds are current. The size is the union of all child
			// bounds, anchored at the client area's location and grown by the container insets;
			// for example, insets of 1 on every side add 2 to width and height.
			container.validate();

			List children = container.getChildren();
			Rectangle result = new Rectangle().setLocation(container
					.getClientArea().getLocation());
			for (int i = 0; i < children.size(); i++) {
				result.union(((IFigure) children.get(i)).getBounds());
			}
			result.resize(container.getInsets().getWidth(), container
					.getInsets().getHeight());
			return result.getSize();
		}

		@Override
		public void layout(IFigure parent) {
			DirectedGraph g = new DirectedGraph();
			g.setDirection(PositionConstants.WEST);

			// Keyed by model adaptor, so a Connection's target, which is a model object, can be
			// mapped back to the node of the edit part showing it. Every connection target must
			// therefore be the model of one of these children.
			Map<ModelAdaptor, Node> nmap = new HashMap<ModelAdaptor, Node>();
			// getChildren here returns the outer edit part's children, cast as a whole to
			// RecipeEditPart, so the layout assumes every child is a recipe part.
			List<RecipeEditPart> children = getChildren();

			// LOOP 1: one node per recipe part
			for (RecipeEditPart rp : children) {
				Dimension size = rp.getFigure().getPreferredSize();

				Node n = new Node(rp);
				n.height = size.height;
				n.width = size.width;
				g.nodes.add(n);

				nmap.put((ModelAdaptor) rp.getModel(), n);
			}

			// LOOP 2: one edge per source connection
			for (RecipeEditPart rp : children) {
				Node src = nmap.get(rp.getModel());
				List<ConnectionEditPart> sources = rp.getSourceConnections();

				for (ConnectionEditPart conn : sources) {
					Connection connModel = (Connection) conn.getModel();
					Node target = nmap.get(connModel.getTarget());
					Edge e = new Edge(src, target);
					e.weight = 2;
					g.edges.add(e);
				}
			}

			new DirectedGraphLayout().visit(g);

			// LOOP 3: apply the computed positions to the figures
			for (RecipeEditPart rp : children) {
				// Node x and y come from the graph layout, while width and height are read again
				// from the figure's preferred size rather than taken from the node.
				Dimension size = rp.getFigure().getPreferredSize();

				ModelAdaptor rpModel = (ModelAdaptor) rp.getModel();
				Node child = nmap.get(rpModel);
				rp.getFigure().setBounds(
						new Rectangle(child.x, child.y, size.width, size.height));
			}

		}
	}

}
