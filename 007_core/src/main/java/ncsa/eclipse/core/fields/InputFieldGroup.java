package ncsa.eclipse.core.fields;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

/**
 * The InputFieldGroup is a way to easily manage creating and using a logical 
 * collection of BaseInputFields in a WizardPage.  The fields are added:
 * <code>addInputField(String name, BaseInputField field)</code> and can be 
 * retrieved, in the event other methods need to manipulate properties:
 * <code>getInputField(String name)</code>.  The group also manages the 
 * lifecycle of build, preInit, init, validate, addModifyListener, setEnabled, 
 * dispose, and getMaxColumns for all of the fields its managing.
 */
public class InputFieldGroup {
    
    /**
     * The map looks a field up by name. The list keeps insertion order, which sets the build order
     * and so the row order. Re-adding a name replaces the map entry, but the list then holds both
     * fields.
     */
    private Map fieldMap = new HashMap();
    private List requiredInputs = new LinkedList();
    private boolean hasInvalid;
    
    public void addInputField(String name, BaseInputField field) {
        fieldMap.put(name, field);
        requiredInputs.add(field);
    }
    
    public BaseInputField getInputField(String name) {
        return (BaseInputField) fieldMap.get(name);
    }

    public void setEnabled(final boolean value) {
        // Runs later as a UI job on the UI thread, so callers off that thread can use it; the
        // fields are not yet changed when this returns.
        UIJob job = new UIJob(
                (value ? Messages.getString("InputFieldGroup.enabling") : Messages.getString("InputFieldGroup.disabling")) + Messages.getString("InputFieldGroup.fields")) { //$NON-NLS-1$ //$NON-NLS-2$
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                for (Object o: requiredInputs) {
                    BaseInputField field = (BaseInputField) o;
                    field.setEnabled(value);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }
    
    /**
     * Validates all the fields in the input group.
     * @return true if all fields pass validation, otherwise false.
     */
    public boolean validate() {
        // No early exit: every field is validated, so each invalid one shows its error decoration.
        // The result is kept for isValid.
        hasInvalid = false;
        for (Object o: requiredInputs) {
            BaseInputField field = (BaseInputField) o;
            if (!field.validate()) 
                hasInvalid = true;
        }
        return !hasInvalid;
    }
    
    public void preInit() {
        for (Object o: requiredInputs) {
            BaseInputField field = (BaseInputField) o;
            field.preInit();
        }
    }
    
    /**
     * Call getMaxColumns first, so each field has its maxColumns when it computes its spans.
     */
    public void build(Composite parent) {
        for (Object o: requiredInputs) {
            BaseInputField field = (BaseInputField) o;
            field.build(parent);
        }
    }
    
    public void init() {
        for (Object o: requiredInputs) {
            BaseInputField field = (BaseInputField) o;
            field.init();
        }
    }
    
    public void addModifyListener(ModifyListener listener) {
        for (Object o: requiredInputs) {
            BaseInputField field = (BaseInputField) o;
            field.addModifyListener(listener);
        }
    }
    
    public void dispose() {
        for (Object o: requiredInputs) {
            BaseInputField field = (BaseInputField) o;
            field.dispose();
        }
    }
    
    public boolean isValid() {
        // Gives the last validate result; before any validate it is true.
        return !hasInvalid;
    }
    
    /**
     * Gets the max columns the collection of input fields need.
     * @return the max # of columns the largest field needs.
     */
    public int getMaxColumns() {
        // Calculate the preset maximum number of columns for any input field
        int maxColumns = 0;
        // For example, a labelled field (2) and a buttoned combo (3) give 3, so a plain combo then
        // spans 2 and the buttoned combo 1. An empty group gives 0.
        for (Object o: requiredInputs) {
            BaseInputField field = (BaseInputField) o;
            int numColumns = field.getNumColumns();
            if (numColumns > maxColumns)
                maxColumns = numColumns;
        }
        //Set the calculate maximum columns for each input field
        for (Object o: requiredInputs) {
            BaseInputField field = (BaseInputField) o;
            field.setMaxColumns(maxColumns);
        }
        return maxColumns;
    }
}
