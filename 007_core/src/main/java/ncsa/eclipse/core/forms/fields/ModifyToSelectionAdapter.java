/*
 * Lets a modify listener react to button or list selections by forwarding both normal and default
 * selection to it.
 */
package ncsa.eclipse.core.forms.fields;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// same as SelectionAdapter, but sends modify events instead of selection events
class ModifyToSelectionAdapter extends SelectionAdapter {
	private ModifyListener modifyListener;

	public ModifyToSelectionAdapter(ModifyListener listener) {
		this.modifyListener = listener;
	}
	
	public void widgetSelected(SelectionEvent e) {
		// The listener receives null instead of an event, so it must not read the event.
		modifyListener.modifyText(null);
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		modifyListener.modifyText(null);
	}
}
