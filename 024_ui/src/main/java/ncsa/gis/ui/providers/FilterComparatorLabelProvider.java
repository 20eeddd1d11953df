/*
 * Labels the Short comparator codes from FilterComparatorContentProvider through MatchUtils; any
 * other element gets the localized unknown text.
 */
package ncsa.gis.ui.providers;

import ncsa.gis.util.MatchUtils;

import org.eclipse.jface.viewers.LabelProvider;

public class FilterComparatorLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof Short) {
            return MatchUtils.filterTypeToString((Short) element);
        }
        return Messages.getString("FilterComparatorLabelProvider.unknown"); //$NON-NLS-1$
    }
}
