package ncsa.analysis.ui.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A row of a CompositeTable whose columns the subclass makes: setColumnCount makes one control per
 * column through createControl, in column order, so the row's children are its columns.
 */
public abstract class AbstractSelectableRow extends
		org.eclipse.swt.nebula.widgets.compositetable.AbstractSelectableRow {

	public AbstractSelectableRow(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Replaces the row's controls by count new ones.
	 */
	protected void setColumnCount(int count) {
		for (Control control : getChildren())
			control.dispose();
		for (int i = 0; i < count; i++)
			createControl(i);
	}

	/**
	 * Makes the control of a column, as a child of this row.
	 */
	protected abstract Control createControl(int column);
}
