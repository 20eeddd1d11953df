/*
 * Stands in for KTable's de.kupzog.ktable.KTableCellRenderer, which no registry serves: draws one
 * cell. Written from this program's callers.
 */
package de.kupzog.ktable;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public interface KTableCellRenderer {

	/**
	 * Draws the content into rect. focus is true for a selected cell, fixed for a header cell and
	 * clicked for a header cell under a pressed mouse button.
	 */
	void drawCell(GC gc, Rectangle rect, int col, int row, Object content, boolean focus,
			boolean fixed, boolean clicked, KTableModel model);

	/** The width the content needs, margins included. */
	int getOptimalWidth(GC gc, int col, int row, Object content, boolean fixed, KTableModel model);
}
