package ncsa.gis.ui.util;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.geotools.styling.ColorMapEntry;
import org.geotools.styling.Fill;
import org.geotools.styling.Graphic;
import org.geotools.styling.LineSymbolizer;
import org.geotools.styling.Mark;
import org.geotools.styling.PointSymbolizer;
import org.geotools.styling.PolygonSymbolizer;
import org.geotools.styling.RasterSymbolizer;
import org.geotools.styling.Stroke;
import org.opengis.filter.expression.Expression;

/**
 * Draws small SWT images that show a style: legend symbols for point, line and polygon
 * symbolizers, color swatches, palettes and color ramps. The caller owns each returned image.
 */
public class StyleUtils {

	private static final Logger logger = Logger.getLogger(StyleUtils.class);

	/** Side of a legend symbol, in pixels. */
	private static final int SYMBOL_SIZE = 16;

	/** Width of a ramp image, in pixels. */
	private static final int RAMP_WIDTH = 100;

	private static final String DEFAULT_FILL = "#808080"; //$NON-NLS-1$
	private static final String DEFAULT_STROKE = "#000000"; //$NON-NLS-1$

	private StyleUtils() {
	}

	/**
	 * A square of the given color ("#RRGGBB") with a black border.
	 */
	public static Image generateSymbolImage(Control comp, String hexColor) {
		Image img = new Image(comp.getDisplay(), SYMBOL_SIZE, SYMBOL_SIZE);
		GC gc = new GC(img);
		try {
			fillBackground(gc, comp, SYMBOL_SIZE, SYMBOL_SIZE);
			fillRect(gc, hexColor, 2, 2, SYMBOL_SIZE - 4, SYMBOL_SIZE - 4);
			drawRect(gc, DEFAULT_STROKE, 1, 2, 2, SYMBOL_SIZE - 5, SYMBOL_SIZE - 5);
		} finally {
			gc.dispose();
		}
		return img;
	}

	/**
	 * The point's first mark, in its fill and stroke colors: a circle, a triangle or (for any other
	 * well-known name) a square.
	 */
	public static Image generateSymbolImage(Control comp, PointSymbolizer symbolizer, int width, int height) {
		Image img = new Image(comp.getDisplay(), width, height);
		GC gc = new GC(img);
		try {
			fillBackground(gc, comp, width, height);
			String fill = DEFAULT_FILL;
			String stroke = DEFAULT_STROKE;
			String shape = "square"; //$NON-NLS-1$
			Graphic graphic = symbolizer.getGraphic();
			if (graphic != null && graphic.getMarks() != null && graphic.getMarks().length > 0) {
				Mark mark = graphic.getMarks()[0];
				fill = getColor(mark.getFill(), fill);
				stroke = getColor(mark.getStroke(), stroke);
				String name = asString(mark.getWellKnownName());
				if (name != null)
					shape = name.toLowerCase();
			}
			int size = Math.min(width, height) - 4;
			int x = (width - size) / 2;
			int y = (height - size) / 2;
			Color fillColor = newColor(gc, fill);
			Color strokeColor = newColor(gc, stroke);
			try {
				gc.setBackground(fillColor);
				gc.setForeground(strokeColor);
				if (shape.equals("circle")) { //$NON-NLS-1$
					gc.fillOval(x, y, size, size);
					gc.drawOval(x, y, size - 1, size - 1);
				} else if (shape.equals("triangle")) { //$NON-NLS-1$
					int[] points = new int[] { x + size / 2, y, x + size - 1, y + size - 1, x, y + size - 1 };
					gc.fillPolygon(points);
					gc.drawPolygon(points);
				} else {
					gc.fillRectangle(x, y, size, size);
					gc.drawRectangle(x, y, size - 1, size - 1);
				}
			} finally {
				fillColor.dispose();
				strokeColor.dispose();
			}
		} finally {
			gc.dispose();
		}
		return img;
	}

	/**
	 * A diagonal line in the stroke's color and width.
	 */
	public static Image generateSymbolImage(Control comp, LineSymbolizer symbolizer, int width, int height) {
		Image img = new Image(comp.getDisplay(), width, height);
		GC gc = new GC(img);
		try {
			fillBackground(gc, comp, width, height);
			Stroke stroke = symbolizer.getStroke();
			int lineWidth = (int) Math.round(getWidth(stroke));
			Color color = newColor(gc, getColor(stroke, DEFAULT_STROKE));
			try {
				gc.setForeground(color);
				gc.setLineWidth(Math.max(1, Math.min(lineWidth, height / 2)));
				gc.drawLine(2, height - 3, width - 3, 2);
			} finally {
				color.dispose();
			}
		} finally {
			gc.dispose();
		}
		return img;
	}

	/**
	 * A rectangle in the fill color, outlined in the stroke color.
	 */
	public static Image generateSymbolImage(Control comp, PolygonSymbolizer symbolizer, int width, int height) {
		Image img = new Image(comp.getDisplay(), width, height);
		GC gc = new GC(img);
		try {
			fillBackground(gc, comp, width, height);
			fillRect(gc, getColor(symbolizer.getFill(), DEFAULT_FILL), 2, 2, width - 4, height - 4);
			if (symbolizer.getStroke() != null)
				drawRect(gc, getColor(symbolizer.getStroke(), DEFAULT_STROKE), 1, 2, 2, width - 5, height - 5);
		} finally {
			gc.dispose();
		}
		return img;
	}

	/**
	 * The point symbol drawn as a swatch of scale symbol widths, for tables of style rules.
	 */
	public static Image generateSymbolImage(Control comp, PointSymbolizer symbolizer, int scale) {
		return generateSymbolImage(comp, symbolizer, SYMBOL_SIZE * scale, SYMBOL_SIZE);
	}

	public static Image generateSymbolImage(Control comp, LineSymbolizer symbolizer, int scale) {
		return generateSymbolImage(comp, symbolizer, SYMBOL_SIZE * scale, SYMBOL_SIZE);
	}

	public static Image generateSymbolImage(Control comp, PolygonSymbolizer symbolizer, int scale) {
		return generateSymbolImage(comp, symbolizer, SYMBOL_SIZE * scale, SYMBOL_SIZE);
	}

	/**
	 * A square in the color of a raster color map entry.
	 */
	public static Image generateSymbolImage(Control comp, ColorMapEntry entry) {
		return generateSymbolImage(comp, asString(entry.getColor()));
	}

	/**
	 * One square per color, side by side.
	 */
	public static Image generatePaletteImage(Control comp, Color[] colors) {
		int width = Math.max(1, colors.length * SYMBOL_SIZE);
		Image img = new Image(comp.getDisplay(), width, SYMBOL_SIZE);
		GC gc = new GC(img);
		try {
			fillBackground(gc, comp, width, SYMBOL_SIZE);
			for (int i = 0; i < colors.length; i++) {
				gc.setBackground(colors[i]);
				gc.fillRectangle(i * SYMBOL_SIZE, 0, SYMBOL_SIZE, SYMBOL_SIZE);
			}
			gc.setForeground(comp.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			gc.drawRectangle(0, 0, width - 1, SYMBOL_SIZE - 1);
		} finally {
			gc.dispose();
		}
		return img;
	}

	/**
	 * A swatch of the color to put on a color-choosing button.
	 */
	public static Image generateButtonColorImage(Control button, String hexColor) {
		int width = 2 * SYMBOL_SIZE;
		int height = SYMBOL_SIZE - 4;
		Image img = new Image(button.getDisplay(), width, height);
		GC gc = new GC(img);
		try {
			fillRect(gc, hexColor, 0, 0, width, height);
			drawRect(gc, DEFAULT_STROKE, 1, 0, 0, width - 1, height - 1);
		} finally {
			gc.dispose();
		}
		return img;
	}

	/**
	 * The raster's color map as a horizontal ramp, from the first entry's color on the left to the
	 * last one's on the right, with the colors between entries interpolated.
	 */
	public static Image generateColorRampHorizontalImage(Control comp, RasterSymbolizer symbolizer, int height) {
		ColorMapEntry[] entries = symbolizer.getColorMap().getColorMapEntries();
		Image img = new Image(comp.getDisplay(), RAMP_WIDTH, height);
		GC gc = new GC(img);
		try {
			fillBackground(gc, comp, RAMP_WIDTH, height);
			if (entries.length > 0) {
				int[][] rgbs = new int[entries.length][];
				for (int i = 0; i < entries.length; i++) {
					rgbs[i] = toRgb(asString(entries[i].getColor()));
				}
				for (int x = 0; x < RAMP_WIDTH; x++) {
					// position of this column along the entries, 0 .. entries-1
					double pos = entries.length == 1 ? 0 : (double) x * (entries.length - 1) / (RAMP_WIDTH - 1);
					int lower = (int) Math.floor(pos);
					int upper = Math.min(lower + 1, entries.length - 1);
					double t = pos - lower;
					RGB rgb = new RGB(mix(rgbs[lower][0], rgbs[upper][0], t), mix(rgbs[lower][1], rgbs[upper][1], t), mix(
							rgbs[lower][2], rgbs[upper][2], t));
					Color color = new Color(comp.getDisplay(), rgb);
					try {
						gc.setForeground(color);
						gc.drawLine(x, 0, x, height - 1);
					} finally {
						color.dispose();
					}
				}
			}
		} finally {
			gc.dispose();
		}
		return img;
	}

	private static int mix(int a, int b, double t) {
		return (int) Math.round(a + (b - a) * t);
	}

	private static void fillBackground(GC gc, Control comp, int width, int height) {
		gc.setBackground(comp.getBackground());
		gc.fillRectangle(0, 0, width, height);
	}

	private static void fillRect(GC gc, String hexColor, int x, int y, int width, int height) {
		Color color = newColor(gc, hexColor);
		try {
			gc.setBackground(color);
			gc.fillRectangle(x, y, width, height);
		} finally {
			color.dispose();
		}
	}

	private static void drawRect(GC gc, String hexColor, int lineWidth, int x, int y, int width, int height) {
		Color color = newColor(gc, hexColor);
		try {
			gc.setForeground(color);
			gc.setLineWidth(lineWidth);
			gc.drawRectangle(x, y, width, height);
		} finally {
			color.dispose();
		}
	}

	/**
	 * A new color for "#RRGGBB"; a missing or unreadable value gives gray.
	 */
	private static Color newColor(GC gc, String hexColor) {
		Display display = gc.getDevice() instanceof Display ? (Display) gc.getDevice() : Display.getDefault();
		int[] rgb = toRgb(hexColor);
		return new Color(display, rgb[0], rgb[1], rgb[2]);
	}

	private static int[] toRgb(String hexColor) {
		try {
			return UIUtils.hexToRgb(hexColor);
		} catch (RuntimeException e) {
			logger.debug("Not a color: " + hexColor); //$NON-NLS-1$
			return UIUtils.hexToRgb(DEFAULT_FILL);
		}
	}

	private static String getColor(Fill fill, String defaultColor) {
		if (fill == null)
			return defaultColor;
		String color = asString(fill.getColor());
		return color == null ? defaultColor : color;
	}

	private static String getColor(Stroke stroke, String defaultColor) {
		if (stroke == null)
			return defaultColor;
		String color = asString(stroke.getColor());
		return color == null ? defaultColor : color;
	}

	private static double getWidth(Stroke stroke) {
		if (stroke == null)
			return 1;
		String width = asString(stroke.getWidth());
		try {
			return width == null ? 1 : Double.parseDouble(width);
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static String asString(Expression expression) {
		if (expression == null)
			return null;
		Object value = expression.evaluate(null);
		return value == null ? null : value.toString();
	}
}
