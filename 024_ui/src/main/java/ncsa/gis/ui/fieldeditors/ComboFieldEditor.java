package ncsa.gis.ui.fieldeditors;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Preference editor made of a label and an editable combo filled through a ComboViewer. The stored
 * value is the combo's text, not the selected element.
 */
public class ComboFieldEditor extends FieldEditor {

    /** Current selection. */
    private String wasSelected;
    /** The combo control of this field editor. */
    private Combo combo = null;
    private IStructuredContentProvider contentProvider;
    private ILabelProvider labelProvider;
    private Object input;

    protected ComboFieldEditor() {
    }

    public ComboFieldEditor(String name, String labelText, int numColumns, Composite parent,
            Object input, IStructuredContentProvider contentProvider, ILabelProvider labelProvider) {
        this.input = input;
        this.contentProvider = contentProvider;
        this.labelProvider = labelProvider;
        // The fields are set before createControl because it reaches getChangeControl, which reads
        // the providers and the input.
        init(name, labelText);
        createControl(parent);
    }

    public ComboFieldEditor(String name, String labelText, Composite parent,
            Object input, IStructuredContentProvider contentProvider, ILabelProvider labelProvider) {
        this(name, labelText, 0, parent, input, contentProvider, labelProvider);
    }

    /**
     * This relies on doFillIntoGrid having already given the combo a GridData.
     */
    protected void adjustForNumColumns(int numColumns) {
        ((GridData) combo.getLayoutData()).horizontalSpan = numColumns - 1;
    }

    protected void doFillIntoGrid(Composite parent, int numColumns) {
        // text label
        getLabelControl(parent);

        // combo control
        GridData gd = new GridData();
        // One column goes to the label; the combo spans the rest.
        gd.horizontalSpan = numColumns - 1;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        combo = getChangeControl(parent);
        combo.setLayoutData(gd);
    }

    /**
     * Loads the combo text from the preference store.
     */
    protected void doLoad() {
        // The combo is null after disposal.
        if (combo != null) {
            String value = getPreferenceStore().getString(getPreferenceName());
            combo.setText(value);
            // Seeds wasSelected so the next selection event reports the correct old value.
            wasSelected = value;
        }
    }

    /**
     * Loads the combo text from the default preferences.
     */
    protected void doLoadDefault() {
        if (combo != null) {
            String value = getPreferenceStore().getDefaultString(
                    getPreferenceName());
            combo.setText(value);
            wasSelected = value;
        }
    }

    /*
     * (non-Javadoc) Method declared on FieldEditor.
     */
    protected void doStore() {
        // The combo is editable, so any typed text is stored, not only list entries.
        getPreferenceStore().setValue(getPreferenceName(), combo.getText());
    }

    public String getStringValue() {
        return combo.getText();
    }

    /**
     * Return the controls with a change listener.
     * 
     * @param parent
     *            the parent of the controls if required
     * 
     * @return Control
     */
    protected Combo getChangeControl(Composite parent) {
        if (combo == null) {
            // SWT.NONE makes the combo editable. widgetSelected fires when a list entry is chosen,
            // not on typing, so typed edits raise no valueChanged.
            combo = new Combo(parent, SWT.NONE);
            combo.setFont(parent.getFont());
           
            combo.addSelectionListener(new SelectionAdapter() {

                public void widgetSelected(SelectionEvent event) {
                    // Report the change and remember the new selection
                    String newSelected = combo.getText();
                    valueChanged(wasSelected, newSelected);
                    wasSelected = newSelected;
                }
            });

            combo.addDisposeListener(new DisposeListener() {

                public void widgetDisposed(DisposeEvent event) {
                    // Nulling the field guards doLoad and setFocus, and lets getChangeControl
                    // build a new combo.
                    combo = null;
                }
            });
            ComboViewer viewer = new ComboViewer(combo);
            viewer.setContentProvider(contentProvider);
            // Without a label provider, ComboViewer shows each element's toString.
            if (labelProvider != null)
                viewer.setLabelProvider(labelProvider);
            viewer.setInput(input);
        } else {

            // A reused combo must belong to the same parent.
            checkParent(combo, parent);
        }

        return combo;
    }

    /*
     * (non-Javadoc) Method declared on FieldEditor.
     */
    public int getNumberOfControls() {
        // Two controls: the label and the combo.
        return 2;
    }

    /*
     * (non-Javadoc) Method declared on FieldEditor.
     */
    public void setFocus() {
        if (combo != null) {
            combo.setFocus();
        }
    }

    /*
     * (non-Javadoc) Method declared on FieldEditor.
     */
    public void setLabelText(String text) {
        super.setLabelText(text);
        Label label = getLabelControl();
        if (label == null && combo != null) {
            combo.setText(text);
        }
    }

    /** Informs this field editor's listener, if it has one, about a change to one of this field editor's properties. 
     * 
     * @param oldValue
     *            the old value object, or <code>null</code>
     * @param newValue
     *            the new value, or <code>null</code>
     */
    protected void valueChanged(String oldValue, String newValue) 
    {
        // Any selection clears the default flag, even when the value is unchanged.
        setPresentsDefaultValue(false);
        // Null-safe comparison, so an event fires only when the text actually differs.
        if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
            fireValueChanged(VALUE, oldValue, newValue);
        }
    }

    public void setEnabled(boolean enabled, Composite parent) {

        // Creates the combo first if it does not exist yet.
        getChangeControl(parent).setEnabled(enabled);

    }
}
