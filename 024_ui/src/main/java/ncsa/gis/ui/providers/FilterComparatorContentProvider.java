/*
 * Offers the six comparison filter-type codes as boxed Short values for a selection control, with
 * equals as the initial value; FilterComparatorLabelProvider turns each Short back into text.
 */
package ncsa.gis.ui.providers;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.InitialValueProvider;

import org.eclipse.jface.viewers.Viewer;
import org.geotools.filter.FilterType;

public class FilterComparatorContentProvider extends InitialValueProvider {

    public FilterComparatorContentProvider() {
        super();
        // Sets the inherited initial value to the equals code, which is also the first element
        // returned.
        initialValue = FilterType.COMPARE_EQUALS;
    }

    @Override
    public void dispose() {


    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {


    }

    @Override
    public Object[] getElements(Object inputElement) {

        // A new list is built on every call, and the input element is ignored.
        List result = new LinkedList();

        // filter type codes offered as comparators
        result.add(Short.valueOf(FilterType.COMPARE_EQUALS));
        result.add(Short.valueOf(FilterType.COMPARE_GREATER_THAN));
        result.add(Short.valueOf(FilterType.COMPARE_GREATER_THAN_EQUAL));
        result.add(Short.valueOf(FilterType.COMPARE_LESS_THAN));
        result.add(Short.valueOf(FilterType.COMPARE_LESS_THAN_EQUAL));
        result.add(Short.valueOf(FilterType.COMPARE_NOT_EQUALS));

        return result.toArray();
    }

}
