package ncsa.eclipse.core.fields;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Base input field class
 */
public abstract class BaseInputField {
    protected boolean disposed = false;
    protected final boolean optional;
    /**
     * Stays 0 until InputFieldGroup.getMaxColumns pushes in the widest field's column count. Set
     * it before build, since subclasses compute their grid spans from it.
     */
    protected int maxColumns = 0;
    
    public BaseInputField(boolean optional) {
        this.optional = optional;
    }
    
    /**
     * Subclasses override build to add steps that need the controls made by createControl, so they
     * call super.build first.
     */
    public void build(Composite parent) {
        createControl(parent);
    }
    
    /**
     * Moves the field into the ok or error state to match its own check, then returns that same
     * result.
     */
    public boolean validate() {
        boolean valid = internalValidate();
        if (valid) {
            ok();
        }
        else {
            error();
        }
        return valid;
    }
    
    public int getMaxColumns() {
        return maxColumns;
    }
    
    public void setMaxColumns(int maxColumns) {
        this.maxColumns = maxColumns;
    }
    
    /**
     * Gets the current value of the input field
     * @return the current value
     */
    public abstract Object getCurrentValue();
    
    /**
     * Gets the string representation of the field.  For non-text based fields, 
     * the string should be a text representation of the value object. 
     */
    public abstract String getStringValue();
    
    /**
     * Sets the input field to the specified value
     */
    public abstract void setCurrentValue(Object value);
    
    /**
     * Sets the input field to either enabled or disabled
     * @param enabled true to enable the field, false to disable the field
     */
    public abstract void setEnabled(boolean enabled);
    
    /**
     * Add a modify listener to the input field
     */
    public abstract void addModifyListener(ModifyListener listener);
    
    /**
     * Create all required UI elements in the composite
     * @param parent
     */
    public abstract void createControl(Composite parent);
    
    /**
     * Gets the number of columns the field is going to need 
     * @return the number of columns the field is going to need.
     */
    public abstract int getNumColumns();

    /**
     * Called by InputFieldGroup on every field.
     */
    public abstract void preInit();
    
    
    /**
     * Runs after build, so the controls exist; ComboInputField uses it to make its first
     * selection.
     */
    public abstract void init();
    
    /**
     * Internal interface for field-specific validation
     */
    protected abstract boolean internalValidate();
    
    /**
     * Put the fields in the valid state
     */
    protected abstract void ok();
    
    /**
     * Put the fields in the error state
     */
    protected abstract void error();
    
    public void dispose() {
        disposed = true;
    }

}
