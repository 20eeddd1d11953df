/*
 * Adds field-assist decorations to a bound field: a required marker at the top right, hidden for
 * optional fields, and an error marker at the top left that validation shows or hides.
 */
package ncsa.eclipse.core.fields;

import org.apache.log4j.Logger;
import org.eclipse.jface.fieldassist.DecoratedField;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Implements a registered input control that will display the required decoration
 * @see BindableInputField for more info
 */
public abstract class DecoratedInputField extends BindableInputField {

    private final Logger logger = Logger.getLogger(getClass());
    
    public static final FieldDecoration requiredDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED);
    protected DecoratedField field;
    protected FieldDecoration errorDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
 
    public DecoratedInputField(boolean optional) {
        super(optional);
    }
    
    public Control getControl() {
        return field.getControl();
    }
    
    @Override
    public void build(Composite parent) {
        super.build(parent);
        // Added after super.build because the decorated field is created during the build.
        field.addFieldDecoration(requiredDecoration, SWT.RIGHT | SWT.TOP, false);
        if (optional) { 
            field.hideDecoration(requiredDecoration);
        }
    }
    
    @Override
    protected void error() {
        field.addFieldDecoration(errorDecoration, SWT.LEFT | SWT.TOP, false);
    }

    @Override
    protected void ok() {
        // error() first makes sure the error decoration is attached, then it is hidden, so the
        // field ends with it attached but not shown whether or not an error was shown before.
        error();
        field.hideDecoration(errorDecoration);
    }

}
