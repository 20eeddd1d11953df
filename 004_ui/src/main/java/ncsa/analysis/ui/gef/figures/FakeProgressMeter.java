/*
 * Draws a thin progress bar for a node. The bar is filled to a fraction between 0 and 1, colored
 * by the node's state, and has a percent label when the value is above 0.1%. The owner sets the
 * value and the state, then triggers a repaint; painting reads only those two fields.
 */
package ncsa.analysis.ui.gef.figures;

import java.util.HashMap;
import java.util.Map;

import ncsa.analysis.State;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class FakeProgressMeter extends Figure {
	private final Logger logger = Logger.getLogger(getClass());
	
	public static final Color NEW = ColorConstants.blue;
	public static final Color SUCCESS = ColorConstants.green;
	public static final Color FAILED = ColorConstants.red;
	
	private static final int PROGRESS_BORDER_WIDTH = 1;
	private static final int PROGRESS_WIDTH = 40;
	private static final int PROGRESS_SPACING = 5;

	private double value = 0.0;
	private int state = State.NEW;
	/**
	 * Maps a state code to a fill color; a state with no entry is painted with NEW's blue.
	 */
	private static Map<Integer, Color> colorMap = new HashMap<Integer, Color>();
	
	// node state -> bar color
	static {
		colorMap.put(State.NEW, NEW);
		colorMap.put(State.DONE, SUCCESS);
		colorMap.put(State.FAILED, FAILED);
	}
	
	public FakeProgressMeter() {
		super();
		
		Rectangle b = getBounds();
		// Fixes the height at 8 pixels while keeping the width and position the layout gives.
		setBounds(new Rectangle(b.x, b.y, b.width, 8));
	}

	/**
	 * Expects a fraction from 0 to 1, since painting multiplies it by the bar's pixel width.
	 */
	public void setCurrent(double value) {
		this.value = value;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public double getValue() {
		return value;
	}

	@Override
	protected final void paintFigure(Graphics graphics) {
		Rectangle r = getBounds();
		// Forces the height back to 8 on each paint in case the layout stretched the bar.
		setBounds(new Rectangle(r.x, r.y, r.width, 8));
		
		int x = r.x + 2;
		int y = r.y;
		int height = r.height - 2;
		int width = r.width - 4;
		
		if (value > 0.001) {
			Font f = graphics.getFont();
			FontData[] d = f.getFontData();
			FontData d0 = d[0];
			// A 7-point copy of the current font is made for the label; the original font is
			// restored and the copy disposed afterwards.
			d0.setHeight(7);
			Font f0 = new Font(f.getDevice(), d0);
			graphics.setFont(f0);
			// A value of 0.374 is shown as "37%".
			String val = Long.toString(Math.round(value*100));
			graphics.drawString(val + "%", new Point(x,y-2));
			graphics.setFont(f);
			f0.dispose();
			// Moves the bar 25 pixels right to make room for the label.
			x += 25;
			width -= 25;
		}
		
		graphics.setForegroundColor(ColorConstants.black);
		graphics.setLineWidth(PROGRESS_BORDER_WIDTH);

		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRectangle(x, y, width, height);

		// With a value of 0.5 and a width of 100, the colored fill is 50 pixels wide.
		int valueWidth = (int) (value*width);
		
		graphics.setBackgroundColor((colorMap.get(state)!= null)?colorMap.get(state):NEW);
		
		graphics.fillRectangle(x + 1, y, valueWidth, height);

		// The outline is drawn last so that it sits on top of both fills.
		graphics.drawRectangle(x, y, width-1 + PROGRESS_BORDER_WIDTH, height - PROGRESS_BORDER_WIDTH);
	}
}
