/*
 * Stands in for Nebula CompositeTable's IRowContentProvider, which no registry serves. Written from
 * this program's callers.
 */
package org.eclipse.swt.nebula.widgets.compositetable;

import org.eclipse.swt.widgets.Control;

/** Fills a row control of a CompositeTable with the item at an index of the collection. */
public interface IRowContentProvider {

	void refresh(CompositeTable table, int index, Control row);
}
