/*
 * Stands in for KTable's de.kupzog.ktable.editors.KTableCellEditorCombo, which no registry serves:
 * edits a cell by choosing one of the given items. Written from this program's callers.
 */
package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * The control is a read-only CCombo showing the items set by setItems, opened on the cell's
 * current content.
 */
public class KTableCellEditorCombo extends KTableCellEditor {

	private CCombo m_Combo;
	private String[] m_Items;

	public void open(KTable table, int col, int row, Rectangle rect) {
		super.open(table, col, row, rect);
		if (m_Items != null)
			m_Combo.setItems(m_Items);
		Object content = m_Model.getContentAt(m_Col, m_Row);
		m_Combo.setText(content == null ? "" : content.toString()); //$NON-NLS-1$
	}

	public void close(boolean save) {
		if (save && m_Combo != null && !m_Combo.isDisposed())
			m_Model.setContentAt(m_Col, m_Row, m_Combo.getText());
		super.close(save);
		m_Combo = null;
	}

	protected Control createControl() {
		m_Combo = new CCombo(m_Table, SWT.READ_ONLY);
		m_Combo.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				onKeyPressed(e);
			}
		});
		m_Combo.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				onTraverse(e);
			}
		});
		return m_Combo;
	}

	public void setItems(String[] items) {
		m_Items = items;
	}
}
