/*
 * Extends ManagedForm so that getMessageManager returns a CustomMessageManager bound to
 * masterForm. That form may differ from the one this form manages, so a nested form can report to
 * an outer form's header. The manager is created on first request and then reused.
 */
package ncsa.eclipse.core.forms.fields;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * CustomManagedForm has the ability to (if supplied) use
 * a custom IMessageManager, the CustomMessageManager
 * 
 */
public class CustomManagedForm extends ManagedForm {

	protected ScrolledForm masterForm;
	private CustomMessageManager customMsgMgr;
	
	public CustomManagedForm(Composite parent) {
		super(parent);
		// With no explicit master form, messages go to this form's own ScrolledForm.
		masterForm = getForm();
	}

	public CustomManagedForm(Composite parent, ScrolledForm masterForm) {
		super(parent);
        this.masterForm = masterForm;
	}
	
    public CustomManagedForm(FormToolkit toolkit, ScrolledForm masterForm) {
        super(toolkit, masterForm);
        this.masterForm = masterForm;
    }
    
    public CustomManagedForm(FormToolkit toolkit, ScrolledForm masterForm, ScrolledForm form) {
        // The toolkit manages form, while messages are shown on masterForm.
        super(toolkit, form);
        this.masterForm = masterForm;
    }

    @Override
	public IMessageManager getMessageManager() {
    	if (customMsgMgr == null)
    		customMsgMgr = new CustomMessageManager(masterForm);
    	return customMsgMgr;
	}
	
}
