/*
 * Lets users drag dataset properties out of the repository tree. The constructor attaches an SWT
 * drag source to the tree control. dragStart decides whether a drag may begin, and dragSetData
 * hands the selected items to DatasetPropertiesTransfer, which turns them into bytes.
 */
package ncsa.gis.ui.dnd;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.ui.views.RepositoryView;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;

/** The Class DatasetPropertiesDragSource. */
public class DatasetPropertiesDragSource implements DragSourceListener
{

    /** The logger. */
    private final Logger logger = Logger.getLogger(getClass());

    /** The view. */
    private RepositoryView view;

    /** The viewer. */
    private TreeViewer viewer;

    /**
     * Instantiates a new dataset properties drag source.
     * 
     * @param view
     *            the view
     * @param viewer
     *            the viewer
     */
    public DatasetPropertiesDragSource(RepositoryView view, TreeViewer viewer) {
        this.view = view;
        this.viewer = viewer;
        // Copy and move are the only drop operations this source offers.
        DragSource source = new DragSource(viewer.getControl(), DND.DROP_COPY
                | DND.DROP_MOVE);
        // This is the only transfer type offered, so a target must accept
        // DatasetPropertiesTransfer to receive anything.
        source.setTransfer(new Transfer[] { DatasetPropertiesTransfer
                .getInstance() });
        source.addDragListener(this);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.swt.dnd.DragSourceListener#dragFinished(org.eclipse.swt.dnd
     * .DragSourceEvent)
     */
    public void dragFinished(DragSourceEvent event) {
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.dnd.DragSourceListener#dragSetData(org.eclipse.swt
     * .dnd.DragSourceEvent)
     */
    @SuppressWarnings("unchecked")
    public void dragSetData(DragSourceEvent event) {
        // For any other requested data type, event.data is left unset.
        if (DatasetPropertiesTransfer.getInstance().isSupportedType(
                event.dataType)) {
            List<DatasetProperties> selected = new LinkedList<DatasetProperties>();
            // Every selected element is cast to DatasetProperties, so any other element type in
            // the tree selection would throw ClassCastException. The list keeps selection order,
            // so dragging A then B yields the array {A, B}.
            Iterator<DatasetProperties> iter = ((IStructuredSelection) viewer
                    .getSelection()).iterator();
            while (iter.hasNext()) {
                DatasetProperties properties = iter.next();
                selected.add(properties);
            }
            event.data = selected.toArray(new DatasetProperties[selected
                    .size()]);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.swt.dnd.DragSourceListener#dragStart(org.eclipse.swt.dnd.
     * DragSourceEvent)
     */
    public void dragStart(DragSourceEvent event) {
        // Cancels the drag when the view reports nothing selected. The selection checked here
        // comes from the view, while dragSetData reads the viewer's.
        event.doit = !view.getSelected().isEmpty();
    }
}
