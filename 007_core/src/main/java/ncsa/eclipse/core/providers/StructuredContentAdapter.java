package ncsa.eclipse.core.providers;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider with empty defaults, so subclasses override only what they use,
 * usually getElements.
 */
public class StructuredContentAdapter implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return new Object[0];
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
