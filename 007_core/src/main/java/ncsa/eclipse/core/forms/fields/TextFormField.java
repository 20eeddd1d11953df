/*
 * Single-line text input field whose value is the text widget's content. Before createInputControl
 * runs, values are kept in initialValue, and that value seeds the widget when it is created. The
 * widget takes all but one of the form's columns, with a width hint of 100 unless set otherwise.
 */
package ncsa.eclipse.core.forms.fields;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;

public class TextFormField extends LabelledFormField {
    private Text textField;
    private String initialValue = "";
    private int widthHint = 100;
    
    public TextFormField(IManagedForm managedForm) {
        super(managedForm);
    }

    public TextFormField() {
        super();
    }

    @Override
    public Control createInputControl(Composite parent) {
        textField = getToolkit().createText(parent, initialValue);

        GridData gdFormText = new GridData(GridData.FILL_HORIZONTAL);
        gdFormText.grabExcessHorizontalSpace = true;
        gdFormText.widthHint = widthHint;
        gdFormText.horizontalSpan = getMaxColumns()-1;
        textField.setLayoutData(gdFormText);
        
        return textField;
    }

    /**
     * Only affects a widget created after this call.
     */
    public void setWidthHint(int i) {
        this.widthHint = i;
    }

    @Override
    public void addModifyListener(ModifyListener modifyListener) {
        if (modifyListener != null) {
            textField.addModifyListener(modifyListener);
        }
    }

    @Override
    public Object getCurrentValue() {
        if ( textField != null ) {
            return textField.getText();
        } else {
            return initialValue;
        }
    }

    @Override
    public void setCurrentValue(Object value) {
        if ( textField != null ) {
            // A null value throws here, because toString is called on it.
            textField.setText(value.toString());
        } else {
            initialValue = value.toString();
        }
    }

    @Override
    public int getNumColumns() {
        return 2;
    }

}
