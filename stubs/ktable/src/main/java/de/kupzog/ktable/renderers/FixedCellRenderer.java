/*
 * Stands in for KTable's de.kupzog.ktable.renderers.FixedCellRenderer, which no registry serves:
 * draws a header cell, raised, or sunken while clicked. Written from this program's callers.
 */
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class FixedCellRenderer extends DefaultCellRenderer {

	public FixedCellRenderer(int style) {
		super(style);
	}

	public void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus,
			boolean fixed, boolean clicked, KTableModel model) {
		Display display = Display.getCurrent();
		drawContent(gc, rect, content, m_BgColor != null ? m_BgColor : display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
				display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		int right = rect.x + rect.width - 1, bottom = rect.y + rect.height - 1;
		gc.setForeground(display.getSystemColor(clicked ? SWT.COLOR_WIDGET_NORMAL_SHADOW : SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
		gc.drawLine(rect.x, rect.y, right, rect.y);
		gc.drawLine(rect.x, rect.y, rect.x, bottom);
		gc.setForeground(display.getSystemColor(clicked ? SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW : SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(rect.x, bottom, right, bottom);
		gc.drawLine(right, rect.y, right, bottom);
	}
}
