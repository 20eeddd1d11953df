/*
 * Holds the state that form control builders share: the toolkit and scrolled form to build into, a
 * column span, an optional background colour and a listener list. Subclasses read these protected
 * fields in their own build methods, and the setters let the toolkit and form be supplied after
 * construction.
 */
package ncsa.eclipse.core.monitors;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.interfaces.CoreFormControlBuilder;

import org.apache.log4j.Logger;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Core Implementation for common operations on ControlBuilders.
 *  
 */
public abstract class AbstractCoreControlBuilder implements CoreFormControlBuilder {
    private final Logger logger = Logger.getLogger(this.getClass());

    protected FormToolkit toolkit;

    protected ScrolledForm form;

    protected List listeners = new LinkedList();

    /**
     * Stays at 1 column unless a constructor sets it.
     */
    protected int colSpan = 1;
    
    protected Color backgroundColor;
    
    public AbstractCoreControlBuilder() {
        super();
    }

    public AbstractCoreControlBuilder(int colSpan) {
        this.colSpan = colSpan;
    }

    public AbstractCoreControlBuilder(FormToolkit toolkit,
            ScrolledForm form, int colSpan) {
        this.toolkit = toolkit;
        this.form = form;
        this.colSpan = colSpan;
    }

    public void dispose() {   
        // After dispose the listener list is null, so nothing may use it again.
        listeners = null;
    }
    
    public void setBackgroundColor(Color color){
    	this.backgroundColor = color;
    }

    public void setForm(ScrolledForm form) {
        this.form = form;
    }

    public void setToolkit(FormToolkit toolkit) {
        this.toolkit = toolkit;
    }

}
