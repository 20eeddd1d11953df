/*
 * Serves as both label provider and content provider for the combo viewer, and lets the combo
 * field push values into it. The viewer must be given through setViewer before either setter runs,
 * since both act on it.
 */
package ncsa.eclipse.core.fields;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Base class that supplies methods to ComboInputField for populating the combo.
 */
public abstract class ComboFieldPopulator extends LabelProvider implements IStructuredContentProvider {
    
    protected ComboViewer viewer;
    protected Object recentlySetValue;
    

    abstract public ViewerFilter getFilter();
    
    public void setCurrentString(String currentString) {
        //trigger validate
        viewer.getCombo().setText(currentString);
    }
    
    public void setCurrentValue(Object value) {
        // Stored before the refresh so it is already available while the items are rebuilt; a null
        // value clears the selection.
        recentlySetValue = value;
        viewer.refresh();
        viewer.setSelection(value == null ? StructuredSelection.EMPTY : new StructuredSelection(value));
    }
    
    public void setViewer(ComboViewer viewer) {
        this.viewer = viewer;
    }
    
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
    }

    
    abstract public Object getInitialValue();
    

    public Object toValue(Object input) {
        return input;
    }
}
