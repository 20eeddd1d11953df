/*
 * Builds a control holding a single label that shows a status string, starting with the localized
 * waiting text followed by "...". Without a toolkit the label goes into a container from
 * EclipseUtils; with one, a form composite spanning colSpan columns holds a one-column label.
 */
package ncsa.eclipse.core.monitors;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.utils.FormUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * abstract implementation of ControlBuilder that serves as a foundation for label/widget rendering
 * of simple strings, such as a status label
 * 
 *  
 */
public abstract class BaseLabelMonitor extends AbstractCoreControlBuilder {
    protected final Logger logger = Logger.getLogger(this.getClass());

    /**
     * If the key is missing, Messages yields "!BaseLabelMonitor.waiting!" and the start text
     * becomes that followed by "...".
     */
    protected String startString = Messages.getString("BaseLabelMonitor.waiting")
            + "...";

    protected int labelStyle;

    protected Label label;

    public BaseLabelMonitor(int labelStyle, int colSpan) {
        this.labelStyle = labelStyle;
        this.colSpan = colSpan;
    }

    public BaseLabelMonitor(FormToolkit toolkit, int labelStyle, int colSpan) {
        this.toolkit = toolkit;
        this.labelStyle = labelStyle;
        this.colSpan = colSpan;
    }

    public Composite build(Composite parent) {
        Composite composite;
        if (toolkit == null) {
            composite = EclipseUtils.createFormishContainer(parent, false);
            label = EclipseUtils.createFillingLabel(composite, startString,
                    labelStyle, colSpan);
        } else {
            composite = FormUtils.createFillingComposite(toolkit, parent, 0, 0,
                    colSpan, 1);
            // The composite and the label both take the parent's background so that they match it.
            composite.setBackground(parent.getBackground());
            label = FormUtils.createFillingLabel(toolkit, composite, startString,
                    labelStyle, 1);
            label.setBackground(parent.getBackground());
        }
        return composite;
    }

    public Composite build(Composite parent, Layout gl) {
    	return null;
    }

    public void dispose() {
        // Only the label is disposed, and it exists only after build has run, so build must come
        // first.
        label.dispose();
    }
}
