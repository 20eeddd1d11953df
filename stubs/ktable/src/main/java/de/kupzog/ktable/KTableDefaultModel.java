/*
 * Stands in for KTable's de.kupzog.ktable.KTableDefaultModel, which no registry serves: a model base
 * that keeps the column widths and row heights the user sets and asks its subclass for the rest.
 * Written from this program's callers.
 */
package de.kupzog.ktable;

import java.util.HashMap;
import java.util.Map;

public abstract class KTableDefaultModel implements KTableModel {

	/** Sizes set through setColumnWidth/setRowHeight; others come from the initial sizes. */
	private Map<Integer, Integer> m_ColumnWidths = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> m_RowHeights = new HashMap<Integer, Integer>();

	/**
	 * Drops the sizes set so far, so every column and row takes its initial size again.
	 */
	public void initialize() {
		m_ColumnWidths.clear();
		m_RowHeights.clear();
	}

	public abstract Object doGetContentAt(int col, int row);

	public abstract void doSetContentAt(int col, int row, Object value);

	public abstract KTableCellEditor doGetCellEditor(int col, int row);

	public abstract KTableCellRenderer doGetCellRenderer(int col, int row);

	public abstract int doGetRowCount();

	public abstract int doGetColumnCount();

	public abstract int getInitialColumnWidth(int col);

	public abstract int getInitialRowHeight(int row);

	/** No tool tip unless a subclass gives one. */
	public String doGetTooltipAt(int col, int row) {
		return null;
	}

	public Object getContentAt(int col, int row) {
		return doGetContentAt(col, row);
	}

	public void setContentAt(int col, int row, Object value) {
		doSetContentAt(col, row, value);
	}

	public String getTooltipAt(int col, int row) {
		return doGetTooltipAt(col, row);
	}

	public KTableCellEditor getCellEditor(int col, int row) {
		return doGetCellEditor(col, row);
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		return doGetCellRenderer(col, row);
	}

	public int getRowCount() {
		return doGetRowCount();
	}

	public int getColumnCount() {
		return doGetColumnCount();
	}

	public int getColumnWidth(int col) {
		Integer width = m_ColumnWidths.get(col);
		return width != null ? width : getInitialColumnWidth(col);
	}

	public void setColumnWidth(int col, int width) {
		m_ColumnWidths.put(col, Math.max(width, 1));
	}

	public int getRowHeight(int row) {
		Integer height = m_RowHeights.get(row);
		return Math.max(height != null ? height : getInitialRowHeight(row), Math.max(getRowHeightMinimum(), 1));
	}

	public void setRowHeight(int row, int height) {
		m_RowHeights.put(row, height);
	}
}
