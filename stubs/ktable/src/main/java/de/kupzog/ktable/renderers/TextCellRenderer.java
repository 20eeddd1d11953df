/*
 * Stands in for KTable's de.kupzog.ktable.renderers.TextCellRenderer, which no registry serves:
 * draws a cell as text on its background, highlighted when selected. Written from this program's
 * callers.
 */
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableModel;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class TextCellRenderer extends DefaultCellRenderer {

	public TextCellRenderer(int style) {
		super(style);
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus,
			boolean fixed, boolean clicked, KTableModel model) {
		drawText(gc, rect, content, focus);
	}
}
