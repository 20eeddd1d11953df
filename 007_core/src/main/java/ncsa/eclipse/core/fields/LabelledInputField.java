package ncsa.eclipse.core.fields;

import ncsa.eclipse.core.utils.EclipseUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * base input field that supports the label on the line where the field is placed.
 */
public abstract class LabelledInputField extends DecoratedInputField {
    
    protected String label = null;

    
    public LabelledInputField(boolean optional) {
        super(optional);
    }
    
    public LabelledInputField(String label, boolean optional) {
        this(optional);
        this.label = label;
    }

    @Override
    public int getNumColumns() {
        // One column for the label and one for the input.
        return 2;
    }
    
    @Override
    public void createControl(Composite parent) {
        // The label is created first so it takes the cell to the left of the input.
        this.createLabel(parent);
        this.createInputControl(parent);
    }
    
    private Label createLabel(Composite parent) {
        // Adds a colon; a null label shows as "null:".
        return EclipseUtils.createLabel(parent, label+":", SWT.NONE, 1);
    }

    /**
     * Creates the input control for the field in the parent composite.
     * @param parent
     * @return the control created to manage the field
     */
    protected abstract Control createInputControl(Composite parent);
    
    public String getLabel() {
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }

}
