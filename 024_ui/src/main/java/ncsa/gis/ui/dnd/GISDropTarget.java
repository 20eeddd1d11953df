/*
 * Contract for a drop receiver that exposes its control and handles dropped items.
 */
package ncsa.gis.ui.dnd;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public interface GISDropTarget {

    public void handleDrop(Widget obj, List<?> dataList);
    public Control getControl();
}
