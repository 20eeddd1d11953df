/*
 * Orders table viewer rows by a column title given at construction: compare casts the viewer to a
 * TableViewer and scans the table's columns for one whose header text equals that title.
 */
package ncsa.eclipse.core.sorters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableSorter extends ViewerSorter {
    private String property;
    private int propertyIndex;

    public TableSorter(String property) {
        this.property = property;
    }

    public int compare(Viewer viewer, Object e1, Object e2) {
        // A viewer that is not a TableViewer makes this cast throw ClassCastException.
        TableViewer tv = (TableViewer) viewer;

        Table table = tv.getTable();
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn col = table.getColumn(i);
            // equals is called on the header text, so a null property never matches.
            if ( col.getText().equals(property) ) {
                
            }
        }
        
        TableColumn col = tv.getTable().getColumn(0);
        String columnName = col.getText();
        
        return -1;
    }
}
