/*
 * Draws a recipe as a rectangle with a label on top of it. On each paint, both children are
 * stretched to the figure's bounds through XYLayout constraints, so they resize with the figure
 * set by the edit part.
 */
package ncsa.analysis.ui.gef.figures;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class RecipeFigure extends Figure {
	private final Logger logger = Logger.getLogger(getClass());
	
	private Label label;
	private RectangleFigure rectangle;
	
	public RecipeFigure() {
		logger.debug("Creating Recipe Figure");
		
		setLayoutManager(new XYLayout());			
			
			rectangle = new RectangleFigure();
			add(rectangle);
			
			label = new Label();
			add(label);
		}
	
	public Label getLabel() {
		return label;
	}
	
	public void paintFigure(Graphics graphics) {
		// A copy keeps the new constraints independent of this figure's own bounds object.
		Rectangle r = getBounds().getCopy();
		
		
		// The coordinates are relative to this figure, so each child fills it from the top-left
		// corner.
		setConstraint(rectangle, new Rectangle(0, 0,r.width,  r.height));
		setConstraint(label, new Rectangle( 0, 0, r.width, r.height));
			
		
		rectangle.invalidate();
		// Both children are invalidated so that the next layout pass applies the updated
		// constraints.
		label.invalidate();
	}
}
