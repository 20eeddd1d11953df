/*
 * Fills a combo viewer from an array of descriptors. Each descriptor is shown by its name but
 * stored as its tag. The current value can be given as a plain string, which is matched back to a
 * descriptor by name or tag.
 */
package ncsa.analysis.ui.fields.populators;

import ncsa.eclipse.core.fields.ComboFieldPopulator;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class DescriptorPopulator extends ComboFieldPopulator {
	
	private BaseDescriptor[] values;
	
	public ViewerFilter getFilter() {
		return null;
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (ComboViewer)viewer;
		// Any input that is not a descriptor array clears the choices to an empty array rather
		// than keeping the old ones.
		if (newInput instanceof BaseDescriptor[]) {
			this.values = (BaseDescriptor[])newInput;
		} else {
			this.values = new BaseDescriptor[0];
		}
	}
	
	@Override
	public void setCurrentValue(Object value) {
		// Descriptors are checked in order, name before tag, and the first match wins. A string
		// that matches none is passed through unchanged.
		if (value instanceof String) {
			for (BaseDescriptor descriptor: values) {
				if (descriptor.getName().equals(value)) {
					super.setCurrentValue(descriptor);
					return;
				}
				
				if (descriptor.getTag().equals(value)) {
					super.setCurrentValue(descriptor);
					return;
				}
			}
		}
		super.setCurrentValue(value);
	}
	
	public Object[] getElements(Object inputElement) {		
		return this.values;
	}
	
	public String getText(Object element) {
		if (element instanceof BaseDescriptor) {
			return ((BaseDescriptor)element).getName();
		}
		return element.toString();
	}
	
	/**
	 * Expects inputChanged to have supplied at least one descriptor.
	 */
	public Object getInitialValue() {
		return values[0];
	}
	
	/**
	 * The stored value is the tag, which setCurrentValue can map back to the same descriptor.
	 */
	public Object toValue(Object element) {
		if (element instanceof BaseDescriptor) {
			return ((BaseDescriptor)element).getTag();
		}
		return element;
	}
}
