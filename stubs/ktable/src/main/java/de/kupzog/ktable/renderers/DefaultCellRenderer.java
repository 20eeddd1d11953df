/*
 * Stands in for KTable's de.kupzog.ktable.renderers.DefaultCellRenderer, which no registry serves:
 * draws header cells with the fixed renderer and other cells as text on its own background.
 * Written from this program's callers.
 */
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DefaultCellRenderer implements KTableCellRenderer {

	/** Space between the cell border and its text. */
	protected static final int MARGIN = 3;

	/** Draws the fixed (header) cells of every DefaultCellRenderer. */
	protected static final FixedCellRenderer m_FixedRenderer = new FixedCellRenderer(0);

	/** The caller's style bits; kept, the look does not depend on them. */
	protected int m_Style;

	/** Background of unselected cells; null for the list background. */
	protected Color m_BgColor;

	public DefaultCellRenderer(int style) {
		m_Style = style;
	}

	public void setBackground(Color color) {
		m_BgColor = color;
	}

	/**
	 * The font cells are drawn with: the system font of the current display, or null off the UI
	 * thread.
	 */
	public Font getFont() {
		Display display = Display.getCurrent();
		return display == null ? null : display.getSystemFont();
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus,
			boolean fixed, boolean clicked, KTableModel model) {
		if (fixed)
			m_FixedRenderer.drawCell(gc, rect, col, row, content, focus, fixed, clicked, model);
		else
			drawText(gc, rect, content, focus);
	}

	public int getOptimalWidth(GC gc, int col, int row, Object content, boolean fixed, KTableModel model) {
		Font font = getFont();
		if (font != null)
			gc.setFont(font);
		return gc.textExtent(toText(content)).x + 2 * MARGIN;
	}

	/**
	 * Fills the cell (with the selection colour when selected) and draws the content left aligned
	 * and vertically centred.
	 */
	protected void drawText(GC gc, Rectangle rect, Object content, boolean selected) {
		Display display = Display.getCurrent();
		Color bg = selected ? display.getSystemColor(SWT.COLOR_LIST_SELECTION)
				: m_BgColor != null ? m_BgColor : display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		Color fg = display.getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND);
		drawContent(gc, rect, content, bg, fg);
	}

	protected void drawContent(GC gc, Rectangle rect, Object content, Color bg, Color fg) {
		gc.setBackground(bg);
		gc.fillRectangle(rect);
		Font font = getFont();
		if (font != null)
			gc.setFont(font);
		gc.setForeground(fg);
		String text = toText(content);
		Point extent = gc.textExtent(text);
		gc.drawText(text, rect.x + MARGIN, rect.y + (rect.height - extent.y) / 2, true);
	}

	protected static String toText(Object content) {
		return content == null ? "" : content.toString(); //$NON-NLS-1$
	}
}
