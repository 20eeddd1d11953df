package ncsa.gis.ui.providers;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.InitialValueProvider;

import org.eclipse.jface.viewers.Viewer;

public class FilterComparatorContentProvider extends InitialValueProvider {

    public FilterComparatorContentProvider() {
        super();
        // The default code is the first one offered by getElements, so it is always among the
        // choices.
        initialValue = (short) 14;
    }

    @Override
    public void dispose() {


    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {


    }

    @Override
    public Object[] getElements(Object inputElement) {

        // A new list is built on every call. The order of the adds is the order shown.
        // FilterComparatorLabelProvider turns each code into text.
        List result = new LinkedList();

        // filter type codes offered as comparators
        result.add(Short.valueOf((short) 14));
        result.add(Short.valueOf((short) 16));
        result.add(Short.valueOf((short) 18));
        result.add(Short.valueOf((short) 15));
        result.add(Short.valueOf((short) 17));
        result.add(Short.valueOf((short) 23));

        return result.toArray();
    }

}
