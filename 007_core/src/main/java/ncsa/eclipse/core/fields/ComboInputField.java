/*
 * Builds a label and a bordered, decorated combo whose contents, labels and optional filter come
 * from a ComboFieldPopulator through a ComboViewer. The field's value is the viewer's first
 * selected element, and writes go back through the populator. Modify listeners added before the
 * combo exists are queued and attached when it is created. Validation passes the combo's raw text
 * to the optional IInputValidator, and init preselects the first element of required fields.
 */
package ncsa.eclipse.core.fields;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.fieldassist.DecoratedField;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Implements a Labelled, registered, combo input control.
 */
public class ComboInputField extends LabelledInputField {

    protected IInputValidator validator;
    protected ComboFieldPopulator populator;
    protected boolean readOnly;
    protected Object input;
    protected ISelectionChangedListener listener;
    protected String[] items;
    protected ComboViewer viewer;
    /**
     * Filled only while the combo does not exist yet, then drained and cleared in
     * createInputControl.
     */
    protected List<ModifyListener> tempListeners = new LinkedList<ModifyListener>();
    
    public ComboInputField(boolean optional) {
        super(optional);
        
    }

    public ComboInputField(boolean optional, boolean readOnly, Object input, String label, ComboFieldPopulator populator, IInputValidator validator, ISelectionChangedListener listener) {
        super(optional);
        this.readOnly = readOnly;
        this.input = input;
        this.label = label;
        this.populator = populator;
        this.validator = validator;
        this.listener = listener;
    }

    protected Control createInputControl(Composite parent) {
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Leaves one column for the label; with a group maximum of 2 the combo spans 1.
        gd.horizontalSpan = getComboSpan();
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = SWT.CENTER;
        
        field = new DecoratedField(parent, SWT.BORDER, new ComboControlCreator(readOnly));
        // Layout data goes on the decorated field's layout control, the widget it places in the
        // parent, not on the combo inside it.
        field.getLayoutControl().setLayoutData(gd);
        
        Combo combo = (Combo) field.getControl();
        viewer = new ComboViewer(combo);
        // The populator needs the viewer before it is installed, because its setters act on that
        // viewer.
        populator.setViewer(viewer);
        viewer.setLabelProvider(populator);
        viewer.setContentProvider(populator);
        if (populator.getFilter() != null)
            viewer.addFilter(populator.getFilter());
        if (listener != null)
            viewer.addSelectionChangedListener(listener);
        // Input is set last so the first population already uses the providers, filter and
        // listener.
        viewer.setInput(input);
        for (ModifyListener listener : tempListeners) {
            ((Combo)field.getControl()).addModifyListener(listener);
        }
        tempListeners.clear();
        return viewer.getControl();
    }

    protected int getComboSpan() {
        return getMaxColumns() - 1;
    }

    @Override
    public Object getCurrentValue() {
        IStructuredSelection currentSelection = (IStructuredSelection) viewer.getSelection();
        // No selection maps to null; getStringValue then yields an empty string when the default
        // LabelProvider text is used.
        if (currentSelection.isEmpty()){ 
            return null;
        }
        return currentSelection.getFirstElement();
    }
    
    @Override
    public void setCurrentValue(Object value) {
        // A string is also typed into the combo text, which notifies modify listeners, before the
        // same value is passed on as a selection.
        if (value instanceof String)
            populator.setCurrentString((String)value);
        populator.setCurrentValue(value);
    }
    
    @Override
    public String getStringValue() {
        return populator.getText(getCurrentValue());
    }

    @Override
    public void addModifyListener(ModifyListener listener) {
        // field is set only by createInputControl, so listeners added earlier are queued instead.
        if (field != null) {
            ((Combo)field.getControl()).addModifyListener(listener);
        }
        else {
            tempListeners.add(listener);
        }
    }
    
    public void setItems(String[] items) {
        // Items are written straight to the combo widget, so the field must already be built.
        this.items = items;
        ((Combo)field.getControl()).setItems(items);
    }

    @Override
    public void setEnabled(boolean enabled) {
        ((Combo)field.getControl()).setEnabled(enabled);
    }

    @Override
    protected boolean internalValidate() {
        // A null validator accepts any text; otherwise a null error message means valid.
        if (validator == null) { return true;}
        Combo combo  = ((Combo)field.getControl());
        return validator.isValid(combo.getText()) == null;
    }
    
    public Object getInput() {
        return input;
    }
    
    public void setInput(Object input) {
        this.input = input;
        // Before the viewer exists, the input is only stored and applied when the combo is
        // created.
        if (viewer != null)
            viewer.setInput(input);
    }
    
    public ISelectionChangedListener getListener() {
        return listener;
    }

    public void setListener(ISelectionChangedListener listener) {
        // The listener is attached only in createInputControl, so it must be set before the field
        // is built.
        this.listener = listener;
    }

    public ComboFieldPopulator getPopulator() {
        return populator;
    }

    public void setPopulator(ComboFieldPopulator populator) {
        // Likewise wired into the viewer only at creation, so set it before building.
        this.populator = populator;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public IInputValidator getValidator() {
        return validator;
    }

    public void setValidator(IInputValidator validator) {
        this.validator = validator;
    }

    public String[] getItems() {
        return items;
    }

    @Override
    public void preInit() {
    }

    @Override
    public void init() {
        // Index 0 is the first element the viewer shows after filtering, or null when the combo is
        // empty; only required fields get it preselected.
        Object elem = viewer.getElementAt(0);
        if (elem != null && !optional) 
            viewer.setSelection(new StructuredSelection(elem));
    }
    
}
