/*
 * Adapts a BindableFormField into a JFace observable value, so a DataBindingContext can keep it in
 * step with a bean property. The field's value is cached in currentValue. User edits reach the
 * binding through a modify listener that re-reads the field and fires a diff. doSetValue pushes a
 * value into the field with the updating flag raised, which keeps that listener quiet, and then
 * fires one event only if the value changed.
 */
package ncsa.eclipse.core.forms.fields;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * A JFace databinding observable that abstracts the underlying SWT control being 
 * wrapped
 */
public class BindableFormControlObservable extends AbstractObservableValue {
    
    private final BindableFormField inputField;
    /**
     * Set only while doSetValue runs, so a change the binding makes itself is not reported twice.
     */
    private boolean updating = false;
    
    private Object currentValue;

    @SuppressWarnings("deprecation")
    public BindableFormControlObservable(Realm realm, BindableFormField inputField) {
        super(realm);
        if (inputField == null) {
            throw new IllegalArgumentException("The 'selectionProvider' parameter is null."); //$NON-NLS-1$
        }
        
        this.inputField = inputField;
        currentValue = doGetValue();
        
        inputField.addModifyListener(new ModifyListener() {
            
            public void modifyText(ModifyEvent e) {
                if (!updating) {
                    Object oldValue = currentValue;
                    currentValue = doGetValue();
                    fireValueChange(Diffs.createValueDiff(oldValue, currentValue));
                }
            }
        });
        
    }

    
    public void doSetValue(Object value) {
        try {
            updating = true;
            Object oldValue = currentValue;
            inputField.setCurrentValue(value);
            currentValue = doGetValue();
            // Util.equals treats two nulls as equal, so setting null over a cached null fires
            // nothing.
            if (!Util.equals(oldValue, currentValue)) {
                fireValueChange(Diffs.createValueDiff(oldValue, currentValue));
            }
        }
        finally {
            updating = false;
        }
    }

    protected Object doGetValue() {
        return inputField.getCurrentValue();
    }


    @Override
    public Object getValueType() {
        // null leaves the value type undeclared.
        return null;
    }
}
