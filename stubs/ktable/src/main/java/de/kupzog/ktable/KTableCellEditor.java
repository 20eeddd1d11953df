/*
 * Stands in for KTable's de.kupzog.ktable.KTableCellEditor, which no registry serves: the base of
 * the controls that edit a cell in place. Written from this program's callers.
 */
package de.kupzog.ktable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * The table opens an editor over a cell; the editor writes the value back to the model when it
 * closes with save. Return and Tab close it with save, Escape without.
 */
public abstract class KTableCellEditor {

	protected KTable m_Table;
	protected KTableModel m_Model;
	protected int m_Col;
	protected int m_Row;
	protected Control m_Control;

	/**
	 * Creates the editor's control (a child of the table) over the cell's rectangle and focuses it.
	 */
	public void open(KTable table, int col, int row, Rectangle rect) {
		m_Table = table;
		m_Model = table.getModel();
		m_Col = col;
		m_Row = row;
		m_Control = createControl();
		setBounds(rect);
		m_Control.setFocus();
	}

	/**
	 * Disposes the control and gives the focus back to the table. Subclasses write their value to
	 * the model before calling this when save is true.
	 */
	public void close(boolean save) {
		if (m_Control == null)
			return;
		if (!m_Control.isDisposed())
			m_Control.dispose();
		m_Control = null;
		if (!m_Table.isDisposed()) {
			m_Table.editorClosed(this);
			m_Table.redraw();
			m_Table.setFocus();
		}
	}

	/** The editor's control, a child of m_Table. */
	protected abstract Control createControl();

	public void setBounds(Rectangle rect) {
		m_Control.setBounds(rect);
	}

	protected void onTraverse(TraverseEvent e) {
		switch (e.detail) {
		case SWT.TRAVERSE_ESCAPE:
			e.doit = false;
			close(false);
			break;
		case SWT.TRAVERSE_RETURN:
		case SWT.TRAVERSE_TAB_NEXT:
		case SWT.TRAVERSE_TAB_PREVIOUS:
			e.doit = false;
			close(true);
			break;
		default:
		}
	}

	protected void onKeyPressed(KeyEvent e) {
		if (e.character == SWT.ESC)
			close(false);
		else if (e.character == SWT.CR)
			close(true);
	}
}
