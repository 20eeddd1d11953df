/*
 * Stands in for KTable's de.kupzog.ktable.KTableCellDoubleClickListener, which no registry serves.
 * Written from this program's callers.
 */
package de.kupzog.ktable;

/** Told when the user double-clicks a body cell or a fixed (header) cell. */
public interface KTableCellDoubleClickListener {

	void cellDoubleClicked(int col, int row, int statemask);

	void fixedCellDoubleClicked(int col, int row, int statemask);
}
