/*
 * Stands in for KTable's de.kupzog.ktable.KTableSortedModel, which no registry serves: a model whose
 * body rows can be shown in a sorted order while the subclass keeps its own (model) order. Written
 * from this program's callers.
 */
package de.kupzog.ktable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Table rows and model rows are the same for the fixed header rows. Below them, table row t shows
 * model row mapRowIndexToModel(t). The do* methods take model rows, the others table rows.
 */
public abstract class KTableSortedModel extends KTableDefaultModel {

	/** Model row shown at each body row, in table order; null while unsorted. */
	private List<Integer> m_RowOrder;

	public int mapRowIndexToModel(int row) {
		int first = getFixedHeaderRowCount();
		if (m_RowOrder == null || row < first || row - first >= m_RowOrder.size())
			return row;
		return m_RowOrder.get(row - first);
	}

	public int mapRowIndexToTable(int row) {
		int first = getFixedHeaderRowCount();
		if (m_RowOrder == null || row < first)
			return row;
		int index = m_RowOrder.indexOf(row);
		return index < 0 ? row : index + first;
	}

	/**
	 * Orders the body rows by the comparator, which compares model rows.
	 */
	public void sort(KTableSortComparator comparator) {
		List<Integer> order = new ArrayList<Integer>();
		for (int row = getFixedHeaderRowCount(); row < getRowCount(); row++)
			order.add(row);
		Collections.sort(order, comparator);
		m_RowOrder = order;
	}

	public Object getContentAt(int col, int row) {
		return doGetContentAt(col, mapRowIndexToModel(row));
	}

	public void setContentAt(int col, int row, Object value) {
		doSetContentAt(col, mapRowIndexToModel(row), value);
	}

	public String getTooltipAt(int col, int row) {
		return doGetTooltipAt(col, mapRowIndexToModel(row));
	}

	public KTableCellEditor getCellEditor(int col, int row) {
		return doGetCellEditor(col, mapRowIndexToModel(row));
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {
		return doGetCellRenderer(col, mapRowIndexToModel(row));
	}
}
