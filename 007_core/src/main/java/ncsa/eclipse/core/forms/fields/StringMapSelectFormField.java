/*
 * Edits a map of string keys to string values as a titled, collapsible section with one label and
 * one read-only drop-down per key, all sharing the same choice list. setKeys and setSimpleChoices
 * must be called before createInputControl, which builds the combos and copies their texts into
 * currentValue. A user edit in any combo rebuilds the whole map from the combos and notifies the
 * registered listeners. setCurrentValue pushes a map into the combos with isUpdating raised, so
 * nothing is rebuilt or reported while the combos change.
 */
package ncsa.eclipse.core.forms.fields;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.utils.FormUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A String map field will take inputs of a map of string to string values and allow
 * the user to edit the maps with drop down selects.  The set of keys is fixed but the
 * values are dynamic.
 */
public class StringMapSelectFormField extends LabelledFormField {
    private final Logger logger = Logger.getLogger(getClass());
    /**
     * Raised while updateCombos writes into the combos, so their modify events neither rebuild the
     * map nor notify listeners.
     */
    private boolean isUpdating = false;
    private List<String> keys;
    private String[] simpleChoices = new String[0];
    private String     simpleDefault = "";
    private Composite mapBody;
    
    /**
     * One combo per key, filled by buildComboFor and cleared each time the section is built.
     */
    private Map<String, CCombo> combos = new HashMap<String, CCombo>();
    /**
     * Latest key-to-text snapshot; each rebuild replaces it with a new map rather than editing it
     * in place.
     */
    private Map<String, String> currentValue = new HashMap<String, String>();
    private List<ModifyListener> listeners = new LinkedList<ModifyListener>();

    public StringMapSelectFormField(IManagedForm managedForm) {
        super(managedForm);
    }

    public StringMapSelectFormField() {
        super();
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    /**
     * Adds a label and a read-only combo to parent, preselects the stored value for label, and
     * registers the combo under label.
     */
    protected CCombo buildComboFor(String label, Composite parent) {
        final FormToolkit toolkit = getToolkit();
        GridData sectionGridData = new GridData(GridData.FILL_HORIZONTAL);
        sectionGridData.horizontalSpan = getComboSpan();
        sectionGridData.grabExcessHorizontalSpace = true;
        sectionGridData.verticalAlignment = SWT.CENTER;
        sectionGridData.horizontalSpan = 1;
        
        // Create a label and a CCombo with a text border
        toolkit.createLabel(parent, label + ":");
        final CCombo combo = new CCombo(parent, SWT.FLAT | SWT.READ_ONLY);
        combo.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
        toolkit.adapt(combo, true, true);
        toolkit.paintBordersFor(parent);
        combo.setLayoutData(sectionGridData);
        combo.setItems(simpleChoices);
        
        // A missing or empty stored value falls back to simpleDefault, so with default "x" and
        // nothing stored the combo starts on "x".
        String value = currentValue.get(label);
        if ( value == null || "".equals(value)) {
            combo.setText(simpleDefault);
        } else {
            combo.setText(value);
        }

        // Watch for updates
        combo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Skipped during updateCombos so that setting several combos does not rebuild the
                // map after each one.
                if (!isUpdating) {
                    rebuildCurrentValue();
                }
            }       
            
        });
        combos.put(label, combo);
        return combo;
    }

    /**
     * Reads each key in keys that has a combo, so keys without a combo are dropped, and so are
     * earlier entries whose key is not in keys.
     */
    protected void rebuildCurrentValue() {
        currentValue = new HashMap<String, String>();
        if ( keys != null ) {
            for (String key : keys) {
                CCombo combo = combos.get(key);
                if ( combo != null ) {
                    String value = combo.getText();
                    currentValue.put(key, value);
                }
            }
        }
        // Listeners get a null event and must not read it.
        if ( !isUpdating ) {
            fireChangeListeners();
        }
    }

    // Build the combo dropdowns for each map item
    protected Control buildCombos() {
        Section psection = getToolkit().createSection(mapBody, Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE);
        psection.setText(getLabel() + "                              ");
        GridData sectionGridData = new GridData(GridData.FILL_HORIZONTAL);
        sectionGridData.horizontalSpan = getMaxColumns();        
        psection.setLayoutData(sectionGridData);
        
        GridLayout sLayout = new GridLayout();
        sLayout.numColumns = 2;
        Composite detailComposite = getToolkit().createComposite(psection);
        detailComposite.setLayout(sLayout);
        psection.setClient(detailComposite);
        GridData pgridData = FormUtils.newExpandingGridData();
        pgridData.horizontalSpan = getMaxColumns();
        detailComposite.setLayoutData(pgridData);
        // Cleared first so a rebuilt section keeps no combos from an earlier build.
        combos.clear();
        // keys must be set beforehand; a null list throws here.
        for ( String key: keys ) {
            buildComboFor(key, detailComposite);
        }
        addControl(psection);
        return psection;
    }
    
    @Override
    protected Control createInputControl(Composite parent) {
        this.mapBody = parent;
        Control control = buildCombos();
        // And initialize the data
        rebuildCurrentValue();
        return control;
     }

    protected int getComboSpan() {
        return getMaxColumns()-1;
    }

    @Override
    public Object getCurrentValue() {
        if ( currentValue == null ) {
            rebuildCurrentValue();
        }
        return currentValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setCurrentValue(Object value) {
        if ( value instanceof Map ) {
            // The caller's map is kept as given until the next rebuild replaces it.
            currentValue = (Map) value;
            updateCombos();
        } else {
            logger.error("Can't set value to a non-string map");
            // Falls back to what the combos currently show.
            rebuildCurrentValue();
        }
    }

    /**
     * Example: with keys [a, b] and map {a=1, c=2}, combo a shows 1 and c has no combo, so the map
     * is rebuilt as {a=1, b=b's current text} without notifying listeners, because isUpdating is
     * still raised.
     */
    private void updateCombos() {
        isUpdating = true;
        try {
            boolean missing = false;
            for (String key : currentValue.keySet()) {
                String val = currentValue.get(key);
                CCombo combo = combos.get(key);
                // No combo for this key: resync the value from the combos once all are set
                if (combo == null) {
                    missing = true;
                    continue;
                }
                combo.setText(val);
            }
            if (missing) {
                rebuildCurrentValue();
            }
        } finally {
            // Reset in finally so an exception from setText cannot leave later user edits ignored.
            isUpdating = false;
        }
    }

    public String getStringValue() {
        return getCurrentValue().toString();
    }

    protected void fireChangeListeners() {
        for (ModifyListener listener : listeners) {
            listener.modifyText(null);
        }
    }

    @Override
    public void addModifyListener(ModifyListener listener) {
        // A listener already present by equals is not added again, so it runs once per change.
        if ( ! listeners.contains(listener) ) {
            listeners.add(listener);
        }
    }

    @Override
    public int getNumColumns() {
        return 2;
    }

    /**
     * Takes effect only for combos built afterwards, because items and the default are applied
     * when each combo is created.
     */
    public void setSimpleChoices(List<String> simpleChoices, String simpleDefault) {
        this.simpleChoices = simpleChoices.toArray(new String[simpleChoices.size()]);
        this.simpleDefault = simpleDefault;
    }

    @Override
    protected Control buildControl(Composite parent) {
        return createInputControl(parent);
    }

}
