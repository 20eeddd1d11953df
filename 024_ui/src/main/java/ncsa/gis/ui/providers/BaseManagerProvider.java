package ncsa.gis.ui.providers;

import ncsa.gis.Member;
import ncsa.gis.managers.Manager;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content and label provider for the members of a manager (scenarios, default sets, report
 * templates...). The viewer input is the manager; each member is shown by its name.
 */
public class BaseManagerProvider extends LabelProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Manager)
			return ((Manager) inputElement).getAllMembers();
		return new Object[0];
	}

	public String getText(Object element) {
		if (element instanceof Member)
			return ((Member) element).getName();
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
