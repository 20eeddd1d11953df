/*
 * Sample combo populator with no filter and three fixed string elements; the first element, "value
 * 1", is also the initial value.
 */
package ncsa.eclipse.core.forms.fields;

import ncsa.eclipse.core.fields.ComboFieldPopulator;

import org.eclipse.jface.viewers.ViewerFilter;

public class TestComboPopulator extends ComboFieldPopulator {

    @Override
    public ViewerFilter getFilter() {
        return null;
    }

    @Override
    public Object getInitialValue() {
        return "value 1";
    }

    @Override
    public Object[] getElements(Object inputElement) {
        return new Object[] {"value 1", "value2", "value3"};
    }
}
