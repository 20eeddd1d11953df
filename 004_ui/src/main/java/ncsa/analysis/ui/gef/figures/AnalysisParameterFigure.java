/*
 * Draws an analysis parameter as an ellipse with a label laid over it. On every paint, both
 * children are stretched to the figure's full bounds through XYLayout constraints, so they follow
 * any resize of the parent.
 */
package ncsa.analysis.ui.gef.figures;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class AnalysisParameterFigure extends Figure {
	private final Logger logger = Logger.getLogger(getClass());
	
	private Label label;
	private Figure rectangle;
	
	public AnalysisParameterFigure() {
		logger.debug("Creating AP Figure");
		
		setLayoutManager(new XYLayout());			
			
			rectangle = new Ellipse();
			add(rectangle);
			
			label = new Label();
			add(label);
		}
	
	public Label getLabel() {
		return label;
	}
	
	public void paintFigure(Graphics graphics) {
		logger.debug("Painting AP Figure");
		
		// A copy is used so that later changes to the parent's bounds do not alter the constraints
		// built here.
		Rectangle r = getBounds().getCopy();

		// Constraints are relative to this figure, so both start at (0, 0) and fill its width and
		// height.
		setConstraint(rectangle, new Rectangle(0, 0,r.width,  r.height));
		setConstraint(label, new Rectangle(0, 0, r.width, r.height));
			
		
		rectangle.invalidate();
		// Marks the children for layout, so the new constraints take effect on the next
		// validation.
		label.invalidate();
	}
	
}
