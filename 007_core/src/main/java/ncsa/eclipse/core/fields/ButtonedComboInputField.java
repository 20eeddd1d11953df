/*
 * Extends the combo field with a row of buttons placed after the combo in the same grid row;
 * subclasses give the button count and create the buttons in that row. The combo's span shrinks by
 * one to make room: with four group columns the label takes one, the combo two and the button row
 * one.
 */
package ncsa.eclipse.core.fields;

import ncsa.eclipse.core.utils.EclipseUtils;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class ButtonedComboInputField extends ComboInputField {

    public ButtonedComboInputField(boolean optional) {
        super(optional);
    }

    public ButtonedComboInputField(boolean optional, boolean readOnly, Object input, String label, ComboFieldPopulator populator, IInputValidator validator, ISelectionChangedListener listener) {
        super(optional, readOnly, input, label, populator, validator, listener);
    }

    @Override
    protected Control createInputControl(Composite parent) {
        Control ret = super.createInputControl(parent);
        // Created after the combo so the button row follows it in the parent's layout order.
        Composite buttonRow = createButtonRow(parent);
        createButtons(buttonRow);
        return ret;
    }

    @Override
    protected int getComboSpan() {
        return getMaxColumns() - 2;
    }

    @Override
    public int getNumColumns() {
        return 3;
    }

    protected Composite createButtonRow(Composite parent) {
        return EclipseUtils.createButtonRow(parent, getNumButtons(), 1);
    }

    protected abstract int getNumButtons();

    protected abstract void createButtons(Composite parent);



}
