/*
 * Builds a composite that subclasses fill with other builders' controls through buildDelegates.
 * When no toolkit was supplied, build first creates its own toolkit and scrolled form spanning
 * colSpan columns and records that it owns them, so dispose later disposes both. A toolkit and
 * form supplied from outside are left for their owner to dispose.
 */
package ncsa.eclipse.core.monitors;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.utils.FormUtils;

import org.apache.log4j.Logger;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Core Implementation for common operations on ControlBuilders that act as delegators to other
 * ControlBuilders.
 * 
 *  
 */
public abstract class AbstractDelegatingCoreControlBuilder extends AbstractCoreControlBuilder {
    private final Logger logger = Logger.getLogger(this.getClass());

    protected Label label;

    protected List listeners = new LinkedList();

    /**
     * Declared again here, so the constructors and build in this class use this colSpan and not
     * the one in AbstractCoreControlBuilder; the no-argument constructor leaves it at 0.
     */
    protected int colSpan;

    protected boolean dispose = false;
    
    public AbstractDelegatingCoreControlBuilder() {
        super();
    }

    public AbstractDelegatingCoreControlBuilder(int colSpan) {
        this.colSpan = colSpan;
    }

    public AbstractDelegatingCoreControlBuilder(FormToolkit toolkit,
            ScrolledForm form, int colSpan) {
        this.toolkit = toolkit;
        this.form = form;
        this.colSpan = colSpan;
    }

    
    /**
     * Builds the delegates; without a toolkit, creates its own toolkit and scrolled form,
     * which are then disposed along with this builder.
     */
    public Composite build(Composite parent) {
    	
        // Without a toolkit this builder owns the new toolkit and form, and the delegates then go
        // into the form body instead of the given parent.
        if (toolkit == null) {
            GridData gd = new GridData();
            gd.horizontalAlignment = GridData.FILL;
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalSpan = colSpan;
            toolkit = new FormToolkit(parent.getDisplay());
            form = toolkit.createScrolledForm(parent);
            form.getBody().setLayout(FormUtils.createNewGridLayout(1, 10));
            toolkit.paintBordersFor(form);
            form.setLayoutData(gd);
            parent = form.getBody();
            dispose = true;
        }

        Composite composite = FormUtils.createFillingComposite(toolkit,
                parent, null, 0, 0, 1, 9, 2);
        if(backgroundColor != null){
        	composite.setBackground(backgroundColor);
        }
        buildDelegates(composite);
        // Returns the form body, not the new composite, so when a toolkit is supplied the form
        // must also be set before build is called.
        return form.getBody();
    }

    public Composite build(Composite parent, Layout gl) {
    	return null;
    }

    protected abstract void buildDelegates(Composite composite);

    public void dispose() {
        super.dispose();
        if (dispose) {
            toolkit.dispose();
            form.dispose();
        }
    }

}
