package ncsa.gis.ui.providers;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Lists the descriptors contributed to an extension point. The viewer input is the extension
 * point's full id; each top-level element of its extensions is one descriptor, of the class given
 * to the constructor.
 */
public class BaseDescriptorContentProvider implements IStructuredContentProvider {

	private final Class<? extends BaseDescriptor> descriptorClass;

	public BaseDescriptorContentProvider() {
		this(BaseDescriptor.class);
	}

	public BaseDescriptorContentProvider(Class<? extends BaseDescriptor> descriptorClass) {
		this.descriptorClass = descriptorClass;
	}

	/**
	 * Any input other than an extension point id gives no elements.
	 */
	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof String))
			return new Object[0];
		return BaseDescriptorHelper.getDescriptorsForId((String) inputElement, descriptorClass);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
