/*
 * Stands in for Nebula CompositeTable's ResizableGridRowLayout, which no registry serves. Written
 * from this program's callers.
 */
package org.eclipse.swt.nebula.widgets.compositetable;

import org.eclipse.swt.widgets.Composite;

/**
 * A GridRowLayout whose column widths follow the header columns of the CompositeTable the row is
 * in, as the user resizes them. Without a header the children share the row.
 */
public class ResizableGridRowLayout extends GridRowLayout {

	public ResizableGridRowLayout() {
		super(new int[0], true);
	}

	protected int[] getWidths(Composite row) {
		if (row.getParent() instanceof CompositeTable) {
			int[] widths = ((CompositeTable) row.getParent()).getHeaderColumnWidths();
			if (widths != null)
				return widths;
		}
		return super.getWidths(row);
	}
}
