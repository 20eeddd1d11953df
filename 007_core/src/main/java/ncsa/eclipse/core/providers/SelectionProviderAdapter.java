package ncsa.eclipse.core.providers;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A selection provider that holds the selection it is given and tells its listeners whenever it
 * is set. Parts that have no viewer of their own register one as their site's selection provider
 * and set on it what they want the workbench to see.
 */
public class SelectionProviderAdapter implements ISelectionProvider {

	private List<ISelectionChangedListener> listeners = new LinkedList<ISelectionChangedListener>();

	private ISelection selection = StructuredSelection.EMPTY;

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	/**
	 * Stores the selection (null is kept as the empty selection) and notifies every listener, in
	 * registration order, even when the selection is unchanged.
	 */
	public void setSelection(ISelection selection) {
		this.selection = selection == null ? StructuredSelection.EMPTY : selection;
		SelectionChangedEvent event = new SelectionChangedEvent(this, this.selection);
		// A copy, so a listener may remove itself while being notified.
		for (ISelectionChangedListener listener : new LinkedList<ISelectionChangedListener>(listeners)) {
			listener.selectionChanged(event);
		}
	}
}
