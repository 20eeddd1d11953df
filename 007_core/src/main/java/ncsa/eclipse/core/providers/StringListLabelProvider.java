package ncsa.eclipse.core.providers;

/**
 * Label provider showing each element's string form.
 * 
 *  
 */
public class StringListLabelProvider extends TableLabelAdapter {

    public StringListLabelProvider() {
        super();
    }

    public String getColumnText(Object element, int columnIndex) {
        // Same text in every column; null gives "".
        return element == null ? "" : element.toString();
    }
}
