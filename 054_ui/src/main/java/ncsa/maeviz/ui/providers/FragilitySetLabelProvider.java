/*
 * Labels fragility sets by one chosen property, StructureType unless another is given; any other
 * element gets the default LabelProvider text.
 */
package ncsa.maeviz.ui.providers;

import ncsa.maeviz.types.FragilitySet;

import org.eclipse.jface.viewers.LabelProvider;

public class FragilitySetLabelProvider extends LabelProvider {
	private static final String DEFAULT_LABEL_PROPERTY = "StructureType";
	private String labelProperty;
	
	public FragilitySetLabelProvider() {
		labelProperty = DEFAULT_LABEL_PROPERTY;
	}
	
	public FragilitySetLabelProvider(String property) {
		labelProperty = property;
	}



	public String getText(Object element) {
		if ( element instanceof FragilitySet) {
			return (((FragilitySet)element).getPropertyValue(labelProperty));
		}

		return super.getText(element);
	}
}
