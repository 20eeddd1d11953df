/*
 * A labelled form field whose input is one checkbox holding a Boolean value. Before the checkbox
 * is built, values are kept in initialValue, which becomes its starting selection; once built,
 * reads and writes go straight to the button. Modify listeners are adapted to selection events and
 * also kept in a list, so that setting null can notify them directly.
 */
package ncsa.eclipse.core.forms.fields;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;

public class CheckboxFormField extends LabelledFormField {
    
  /** The checkbox field */
  private Button checkBoxField;

  /**
   * Defaults to true, so an unbuilt field that was never set reports true.
   */
  private boolean initialValue = true;

  private int widthHint = 100;
  
  private List<ModifyListener> listeners = new LinkedList<ModifyListener>();

  public CheckboxFormField(IManagedForm form) {
    super(form);
  }

  public CheckboxFormField() {
    super();
  }

  public Control createInputControl(Composite composite) {

    checkBoxField = getToolkit().createButton(composite, "", SWT.CHECK);
    checkBoxField.setSelection(initialValue);

    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.grabExcessHorizontalSpace = true;
    data.widthHint = widthHint;
    // With the default maxColumns of 3, the checkbox spans 2 columns.
    data.horizontalSpan = getMaxColumns() - 1;

    checkBoxField.setLayoutData(data);

    return checkBoxField;
  }
  
  public void setWidthHint(int widthHint) {
    this.widthHint = widthHint;
  }

  public void addModifyListener(ModifyListener listener) {
    if (listener != null) {
      // Needs the checkbox to exist, so listeners can be added only after createInputControl.
      checkBoxField.addSelectionListener(new ModifyToSelectionAdapter(listener));
      listeners.add(listener);
    }
  }
  
  private void fireListeners() {
    for (ModifyListener listener : listeners) {
      // Listeners receive a null event here.
      listener.modifyText(null);
    }
  }
  
  /**
   * Get the current value of the control. A boolean value is returned.
   * 
   * @return True if a checkmark is on, false if off
   */
  public Object getCurrentValue() {
    if (checkBoxField != null) {
      return checkBoxField.getSelection();
    }
    return initialValue;
  }

  public void setCurrentValue(Object value) {
    // null clears the checkbox and notifies the listeners
    if (value == null) {
      // This branch needs the checkbox to be built already.
      checkBoxField.setSelection(false);
      value = false;
      fireListeners();
    }

    if (value instanceof Boolean) {
      Boolean tVal = (Boolean) value;
      boolean startVal = tVal.booleanValue();

      if (checkBoxField != null) {
        checkBoxField.setSelection(startVal);
      } else {
        initialValue = startVal;
      }

    }
    // The value is also parsed from its string, and only a true result changes the selection:
    // "TRUE" checks the box, while "false" or "yes" leave it as it was.
    Boolean tVal = new Boolean(value.toString());
    if( tVal ) 
    {
      boolean startVal = tVal.booleanValue();

      if (checkBoxField != null) {
        checkBoxField.setSelection(startVal);
      } else {
        initialValue = startVal;
      }
    }
  }

  public int getNumColumns() {
    return 2;
  }

}
