/*
 * Stands in for KTable's de.kupzog.ktable.KTableModel, which no registry serves: what a KTable asks
 * its model for. Written from this program's callers.
 */
package de.kupzog.ktable;

/**
 * The cells of a KTable: their content, renderer, editor and size. Rows and columns below the
 * fixed header and fixed selectable counts scroll; the others stay in place.
 */
public interface KTableModel {

	Object getContentAt(int col, int row);

	void setContentAt(int col, int row, Object value);

	/** The tool tip of a cell, or null for none. */
	String getTooltipAt(int col, int row);

	/** The editor that opens on the cell, or null when the cell is read-only. */
	KTableCellEditor getCellEditor(int col, int row);

	KTableCellRenderer getCellRenderer(int col, int row);

	int getRowCount();

	int getColumnCount();

	int getFixedHeaderRowCount();

	int getFixedSelectableRowCount();

	int getFixedHeaderColumnCount();

	int getFixedSelectableColumnCount();

	int getColumnWidth(int col);

	void setColumnWidth(int col, int width);

	int getRowHeight(int row);

	void setRowHeight(int row, int height);

	int getRowHeightMinimum();

	boolean isColumnResizable(int col);

	boolean isRowResizable(int row);
}
