/*
 * Adapts an input field to the data binding observable-value interface, so a binding can read,
 * write and listen to it. The last known value is cached in currentValue. User edits reach the
 * observable through a modify listener on the field, which refreshes the cache and fires a value
 * diff. Writes made through doSetValue set the updating flag so that listener stays silent, and
 * fire one diff themselves only when the value really changed.
 */
package ncsa.eclipse.core.fields;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Base input field data observable
 */
public class BaseInputFieldObservable extends AbstractObservableValue {
    
    private final BaseInputField inputField;
    private boolean updating = false;
    private Object currentValue;

    public BaseInputFieldObservable(Realm realm, BaseInputField inputField) {
        super(realm);
        if (inputField == null)
            throw new IllegalArgumentException("The 'selectionProvider' parameter is null.");
        this.inputField = inputField;
        // Seeded from the field at construction, so the first diff carries a real old value.
        currentValue = doGetValue();
        inputField.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Skipped while doSetValue is writing, so a programmatic set does not also fire
                // from here.
                if (!updating)
                {
                    Object oldValue = currentValue;
                    currentValue = doGetValue();
                    fireValueChange(Diffs.createValueDiff(oldValue, currentValue));
                }
            }
        });
    }
    
    @Override
    public void doSetValue(Object value) {
        try
        {
            updating = true;
            Object oldValue = currentValue;
            inputField.setCurrentValue(value);
            currentValue = doGetValue();
            // Util.equals handles nulls; setting the same value again fires nothing.
            if (!Util.equals(oldValue, currentValue))
                fireValueChange(Diffs.createValueDiff(oldValue, currentValue));
        }
        finally
        {
            updating = false;
        }
        
    }
    
    @Override
    protected Object doGetValue() {
        return inputField.getCurrentValue();
    }
    
    @Override
    public Object getValueType() {
        // Returning null declares the observable untyped.
        return null;
    }
}
