/*
 * Creates plain SWT Spinner widgets for a JFace DecoratedField, passing the parent and style bits
 * straight through. SpinnerRequiredField uses it to build its input control.
 */
package ncsa.eclipse.core.fields;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

public class SpinnerControlCreator implements IControlCreator {

    public SpinnerControlCreator() {
    }

    public Control createControl(Composite parent, int style) {
            return new Spinner(parent, style);
    }
    
}
