package ncsa.analysis.ui.gef.figures;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A section of a figure: its children stacked from the top, under a line that parts it from what
 * comes before.
 */
public class CompartmentFigure extends Figure {

	public CompartmentFigure() {
		ToolbarLayout layout = new ToolbarLayout();
		layout.setStretchMinorAxis(false);
		layout.setSpacing(2);
		setLayoutManager(layout);
		setBorder(new TopLineBorder());
	}

	private static class TopLineBorder extends AbstractBorder {

		public Insets getInsets(IFigure figure) {
			return new Insets(3, 2, 2, 2);
		}

		public void paint(IFigure figure, Graphics graphics, Insets insets) {
			Rectangle area = getPaintRectangle(figure, insets);
			graphics.drawLine(area.getTopLeft(), area.getTopRight());
		}
	}
}
