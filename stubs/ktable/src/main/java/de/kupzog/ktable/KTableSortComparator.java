/*
 * Stands in for KTable's de.kupzog.ktable.KTableSortComparator, which no registry serves: compares
 * two model rows of a KTableSortedModel by the content of one column. Written from this program's
 * callers.
 */
package de.kupzog.ktable;

import java.util.Comparator;

public abstract class KTableSortComparator implements Comparator<Integer> {

	public static final int SORT_NONE = -1;
	public static final int SORT_UP = 1;
	public static final int SORT_DOWN = 2;

	private final KTableSortedModel m_Model;
	private int m_Column;
	private int m_Direction;

	/**
	 * @param column the column to sort on, -1 for none yet
	 * @param direction SORT_UP, SORT_DOWN or SORT_NONE (-1)
	 */
	public KTableSortComparator(KTableSortedModel model, int column, int direction) {
		m_Model = model;
		m_Column = column;
		m_Direction = direction;
	}

	/**
	 * Compares two cell contents in ascending order; the direction is applied by compare.
	 */
	public abstract int doCompare(Object o1, Object o2, int col, int dir);

	public int compare(Integer row1, Integer row2) {
		Object o1 = m_Model.doGetContentAt(m_Column, row1);
		Object o2 = m_Model.doGetContentAt(m_Column, row2);
		int result;
		if (o1 == null || o2 == null)
			result = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
		else
			result = doCompare(o1, o2, m_Column, m_Direction);
		return m_Direction == SORT_DOWN ? -result : result;
	}

	public KTableSortedModel getModel() {
		return m_Model;
	}

	public int getColumnToSortOn() {
		return m_Column;
	}

	public void setColumnToCompare(int column) {
		m_Column = column;
	}

	public int getSortDirection() {
		return m_Direction;
	}

	public void setSortDirection(int direction) {
		m_Direction = direction;
	}
}
