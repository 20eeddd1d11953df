/*
 * Paints a fixed-width, 40-pixel progress box for an integer percentage value. The box has a cyan
 * track, a dark green fill and the percentage text drawn roughly at its center.
 */
package ncsa.analysis.ui.gef.figures;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class ProgressMeter extends Figure {
	private final Logger logger = Logger.getLogger(getClass());
	
	public static final Color AUTOMATIC_PROGRESS = ColorConstants.red;
	public static final Color MANUAL_PROGRESS = ColorConstants.black;
	
	private static final int PROGRESS_BORDER_WIDTH = 1;
	private static final int PROGRESS_WIDTH = 40;
	private static final int PROGRESS_SPACING = 5;

	/**
	 * Percentage from 0 to 100.
	 */
	private int value;
	
	@Override
	protected final void paintFigure(Graphics graphics) {
		Rectangle r = getBounds();
		int x = r.x;
		int y = r.y;
		int height = r.height;

		graphics.setForegroundColor(ColorConstants.black);
		graphics.setLineWidth(PROGRESS_BORDER_WIDTH);

		graphics.setBackgroundColor(ColorConstants.cyan);
		graphics.fillRectangle(x, y, PROGRESS_WIDTH, height);

		// Integer scaling to the 40-pixel box: a value of 50 gives a fill 20 pixels wide.
		int valueWidth = (int) ((value * PROGRESS_WIDTH) / 100f);
		// keep any nonzero progress visible
		if (value != 0 && valueWidth == 0) {
			valueWidth = 1;
		}

		graphics.setBackgroundColor(ColorConstants.darkGreen);
		graphics.fillRectangle(x + PROGRESS_BORDER_WIDTH, y, valueWidth, height);

		graphics.drawRectangle(x, y, PROGRESS_WIDTH, height - PROGRESS_BORDER_WIDTH);
		
		// The text is offset from the box's center by half the font height, both horizontally and
		// vertically.
		graphics.drawString(value + "%", x + PROGRESS_WIDTH / 2
				- graphics.getFontMetrics().getHeight() / 2, y + height / 2
				- graphics.getFontMetrics().getHeight() / 2);

		x = x + PROGRESS_SPACING + PROGRESS_WIDTH;
	}
}
