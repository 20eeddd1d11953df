/*
 * Stands in for KTable's de.kupzog.ktable.editors.KTableCellEditorText2, which no registry serves:
 * edits a cell's content as one line of text. Written from this program's callers.
 */
package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class KTableCellEditorText2 extends KTableCellEditor {

	private Text m_Text;

	public void open(KTable table, int col, int row, Rectangle rect) {
		super.open(table, col, row, rect);
		Object content = m_Model.getContentAt(m_Col, m_Row);
		m_Text.setText(content == null ? "" : content.toString()); //$NON-NLS-1$
		m_Text.selectAll();
	}

	public void close(boolean save) {
		if (save && m_Text != null && !m_Text.isDisposed())
			m_Model.setContentAt(m_Col, m_Row, m_Text.getText());
		super.close(save);
		m_Text = null;
	}

	protected Control createControl() {
		m_Text = new Text(m_Table, SWT.SINGLE);
		m_Text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				onKeyPressed(e);
			}
		});
		m_Text.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				onTraverse(e);
			}
		});
		return m_Text;
	}
}
