/*
 * Combo cell editor for a KTable that writes the chosen text into the table model as soon as an
 * item is selected, rather than waiting for the editor to close.
 */
package ncsa.maeviz.ui.mappingeditor.parts;

import de.kupzog.ktable.editors.KTableCellEditorCombo;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

public class KTableCellEditorImmediateCombo extends KTableCellEditorCombo implements SelectionListener {

	private CCombo combo;
	protected Control createControl() {
		combo = (CCombo)super.createControl();
		combo.addSelectionListener(this);
		return combo;
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		// Enter (default selection) takes the same path as a plain selection.
		widgetSelected(e);
	}


	public void widgetSelected(SelectionEvent e) {
		m_Model.setContentAt(m_Col, m_Row, combo.getText());
	}

	

}
