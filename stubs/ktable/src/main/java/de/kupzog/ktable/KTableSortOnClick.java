/*
 * Stands in for KTable's de.kupzog.ktable.KTableSortOnClick, which no registry serves: sorts the
 * table by the column whose header the user clicks. Written from this program's callers.
 */
package de.kupzog.ktable;

/**
 * A first click on a header sorts its column up, a further click on the same header reverses it.
 */
public class KTableSortOnClick implements KTableCellSelectionListener {

	private final KTable m_Table;
	private final KTableSortComparator m_Comparator;

	public KTableSortOnClick(KTable table, KTableSortComparator comparator) {
		m_Table = table;
		m_Comparator = comparator;
	}

	public void cellSelected(int col, int row, int statemask) {
	}

	public void fixedCellSelected(int col, int row, int statemask) {
		KTableSortedModel model = m_Comparator.getModel();
		// only header cells of the model this sorter was made for, while the table shows it
		if (m_Table.getModel() != model || row >= model.getFixedHeaderRowCount()
				|| col < model.getFixedHeaderColumnCount())
			return;
		if (m_Comparator.getColumnToSortOn() == col && m_Comparator.getSortDirection() == KTableSortComparator.SORT_UP)
			m_Comparator.setSortDirection(KTableSortComparator.SORT_DOWN);
		else
			m_Comparator.setSortDirection(KTableSortComparator.SORT_UP);
		m_Comparator.setColumnToCompare(col);
		model.sort(m_Comparator);
		m_Table.redraw();
	}
}
