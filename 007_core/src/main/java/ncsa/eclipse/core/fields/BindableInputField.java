/*
 * Adds JFace data binding to a field. Building the field also creates one Realm and
 * DataBindingContext for the parent's display, and bindTo then links the field, through a
 * BaseInputFieldObservable, to a named bean property of a data object. build must come before
 * bindTo; otherwise the getters log an error and return null, and bindTo returns without binding.
 * Disposing the field disposes the context and the bindings made in it.
 */
package ncsa.eclipse.core.fields;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.widgets.Composite;

public abstract class BindableInputField extends BaseInputField {

    private final Logger logger = Logger.getLogger(getClass());
    private DataBindingContext dataBindingContext;
    private Realm realm;
    private Composite parent;
    private Binding binding;
    
    public BindableInputField(boolean optional) {
        super(optional);
    }
    
    @Override
    public void build(Composite parent) {
        super.build(parent);
        this.parent = parent;
        // Runs after super.build and after parent is set, because the realm is taken from the
        // parent's display.
        initDataBinding();
    }
    
    protected DataBindingContext getDataBindingContext() {
        if (parent == null) {
            logger.error("Field must be build before being bound");
            return null;
        }
        return dataBindingContext;
    }
    
    protected Realm getDataBindingRealm() {
        if (parent == null) {
            logger.error("Field must be build before being bound");
            return null;
        }
        return realm;
    }
    
    private void initDataBinding() {
        // Guarded so a repeated build keeps the existing realm and context.
        if (realm == null) {
            realm = SWTObservables.getRealm(parent.getDisplay());
            dataBindingContext = new DataBindingContext(realm);
        }
    }

    public void bindTo(Object dataObject, String property) {
        DataBindingContext dbc = getDataBindingContext();
        Realm realm = getDataBindingRealm();
        if (realm == null) {
            logger.error("Field has no databinding realm...not binding");
            return;
        }
        // Null strategies give the default update policies in both directions, field to bean and
        // bean to field.
        binding = dbc.bindValue(
                new BaseInputFieldObservable(realm, this) , 
                BeansObservables.observeValue(dataObject, property), 
                null,
                null);
    }
    
    @Override
    public void dispose() {
        // The context exists only once the field has been built; disposing it disposes every binding.
        if (dataBindingContext != null) {
            dataBindingContext.dispose();
            // Clearing the realm makes a later bindTo log and return instead of using the disposed
            // context, and lets a new build create a fresh one.
            dataBindingContext = null;
            realm = null;
        }
        super.dispose();
    }
    
}
