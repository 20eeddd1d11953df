package ncsa.gis.ui.providers;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a descriptor by its name; anything else, such as a category string, by its text.
 */
public class BaseDescriptorLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof BaseDescriptor)
			return ((BaseDescriptor) element).getName();
		return element == null ? "" : element.toString(); //$NON-NLS-1$
	}
}
