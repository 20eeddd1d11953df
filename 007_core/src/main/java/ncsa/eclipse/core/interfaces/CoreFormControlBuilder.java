/*
 * Adds setters for a background colour, a scrolled form and a form toolkit to the ControlBuilder
 * contract.
 */
package ncsa.eclipse.core.interfaces;

import ncsa.eclipse.core.controlbuilders.ControlBuilder;

import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public interface CoreFormControlBuilder extends ControlBuilder {

    void setBackgroundColor(Color color);

    void setForm(ScrolledForm form);

    void setToolkit(FormToolkit formToolkit);
}
