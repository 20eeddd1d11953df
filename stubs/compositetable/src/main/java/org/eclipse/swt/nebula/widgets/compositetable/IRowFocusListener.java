/*
 * Stands in for Nebula CompositeTable's IRowFocusListener, which no registry serves. Written from
 * this program's callers.
 */
package org.eclipse.swt.nebula.widgets.compositetable;

import org.eclipse.swt.widgets.Control;

/** Told when the keyboard focus leaves one row of a CompositeTable and enters another. */
public interface IRowFocusListener {

	/** The focus left the row showing the item at index. */
	void depart(CompositeTable table, int index, Control row);

	/** The focus entered the row showing the item at index. */
	void arrive(CompositeTable table, int index, Control row);
}
