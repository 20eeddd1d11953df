/*
 * Stands in for KTable's de.kupzog.ktable.KTableCellSelectionListener, which no registry serves.
 * Written from this program's callers.
 */
package de.kupzog.ktable;

/** Told when the user clicks a cell: a body cell is selected, a fixed (header) cell is not. */
public interface KTableCellSelectionListener {

	void cellSelected(int col, int row, int statemask);

	void fixedCellSelected(int col, int row, int statemask);
}
