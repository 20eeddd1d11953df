/*
 * Stands in for Nebula CompositeTable's GridRowLayout, which no registry serves. Written from this
 * program's callers.
 */
package org.eclipse.swt.nebula.widgets.compositetable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays the children of a row out left to right, child i in a column of widths[i] pixels; children
 * past the given widths take their preferred width. With fitHorizontally the widths are scaled to
 * fill the row. All children are as tall as the row.
 */
public class GridRowLayout extends Layout {

	private final int[] m_Widths;
	private final boolean m_FitHorizontally;

	public GridRowLayout(int[] widths, boolean fitHorizontally) {
		m_Widths = widths;
		m_FitHorizontally = fitHorizontally;
	}

	/** The column widths for a row. */
	protected int[] getWidths(Composite row) {
		return m_Widths;
	}

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Control[] children = composite.getChildren();
		int[] widths = columnWidths(composite, children, wHint);
		int width = 0, height = 0;
		for (int i = 0; i < children.length; i++) {
			width += widths[i];
			height = Math.max(height, children[i].computeSize(widths[i], SWT.DEFAULT, flushCache).y);
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Control[] children = composite.getChildren();
		Rectangle area = composite.getClientArea();
		int[] widths = columnWidths(composite, children, area.width);
		int x = area.x;
		for (int i = 0; i < children.length; i++) {
			children[i].setBounds(x, area.y, widths[i], area.height);
			x += widths[i];
		}
	}

	private int[] columnWidths(Composite composite, Control[] children, int available) {
		int[] given = getWidths(composite);
		int[] widths = new int[children.length];
		int sum = 0;
		for (int i = 0; i < children.length; i++) {
			widths[i] = i < given.length ? given[i] : children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			sum += widths[i];
		}
		if (m_FitHorizontally && available > 0 && sum > 0 && sum != available) {
			int left = available;
			for (int i = 0; i < widths.length; i++) {
				widths[i] = i == widths.length - 1 ? left : widths[i] * available / sum;
				left -= widths[i];
			}
		}
		return widths;
	}
}
