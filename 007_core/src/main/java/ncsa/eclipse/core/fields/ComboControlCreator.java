package ncsa.eclipse.core.fields;

import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A control creator that creates a Combo, adding SWT.READ_ONLY to the
 * style when read-only.
 */
public class ComboControlCreator implements IControlCreator {
    private final boolean readOnly;
    public ComboControlCreator(boolean readOnly) {
        this.readOnly = readOnly;
    }
    public Control createControl(Composite parent, int style) {
        // With READ_ONLY, SWT lets the user only pick from the listed items, not type text.
        if (readOnly)
            style |= SWT.READ_ONLY;
        return new Combo(parent, style);
    }
}
