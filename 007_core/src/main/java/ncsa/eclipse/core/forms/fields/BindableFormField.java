package ncsa.eclipse.core.forms.fields;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;

/**
 * <p>
 * A form field whose value can be bound to a bean property using JFace data
 * binding. The binding is available once the field has been built.
 */
public abstract class BindableFormField extends BaseFormField {

  // LOGGER
  private final Logger logger = Logger.getLogger(this.getClass());
  
  // ********** Data Members **********

  /** JFace data binding realm and context */
  private Realm realm;
  private DataBindingContext dataBindingContext;
  
  /** JFace data binding binding */
  private Binding binding;
  
  // ********** Constructor **********

  /**
   * Constructs a new field with a given form. The form is required for the
   * creation of colors and other SWTForms objects.
   * 
   * @param form
   *            The given form
   */
  public BindableFormField(IManagedForm form) {
    super(form);
  }

  /**
   * Constructs a new field without a form. The form is <em>not</em> required
   * for method calls.
   */
  public BindableFormField() {

  }

  // ********** Methods **********

  /**
   * Build the field into the form
   * 
   * @param composite
   *            The parent composite
   */
  @Override
  public void build(Composite composite) {
    // super.build stores the parent first; initDataBinding needs its display.
    super.build(composite);
    
    // Setup JFace data binding
    initDataBinding();

  }
  
  protected DataBindingContext getDataBindingContext() {
    // A null parent means build has not run; callers get null.
    if (getParent() == null) {
      logger.error("Field must be build before being bound");
      return null;
    }
    return dataBindingContext;
  }
  
  protected Realm getDataBindingRealm() {
    if (getParent() == null) {
      logger.error("Field must be build before being bound");
      return null;
    }
    return realm;
  }
  
  private void initDataBinding() {
    // Created once; a second build keeps the first realm and context.
    if (realm == null) {
      realm = SWTObservables.getRealm(getParent().getDisplay());
      dataBindingContext = new DataBindingContext(realm);
    }
  }
  
  public void bindTo(Object bean, String propertyName) {
    DataBindingContext dataBindingContext = getDataBindingContext();
    Realm dataBindingRealm = getDataBindingRealm();
    
    // Realm and context are set together in initDataBinding, so a non-null realm implies a
    // context.
    if (dataBindingRealm == null) {
      logger.error("Field has no databinding realm...not binding");
      return;
    }

    // Default update strategies in both directions. Each call replaces the stored binding;
    // dispose disposes the context and with it every binding.
    binding = dataBindingContext.bindValue(new BindableFormControlObservable(
            dataBindingRealm, this),
            BeansObservables.observeValue(bean, propertyName), null, null);
    
  }
  
  @Override
  public void dispose() {
    // The context exists only once the field has been built.
    if (dataBindingContext != null) {
      dataBindingContext.dispose();
      dataBindingContext = null;
      realm = null;
    }
    super.dispose();
  }
  
}
