package ncsa.eclipse.core.forms.fields;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * <p>
 * This class should be extended by classes that want to be part of a SWT Forms
 * based UI generation system.
 */
public abstract class BaseFormControl {

  // The following two widgets are determined from the form and the parent

  /** The form of which this field is a part */
  private IManagedForm form;

  /** The parent of the field of which this field is a part */
  private Composite parent;

  // This is widget we are building

  /** The control we are building */
  private Control control;

  // This is the maximum number of columns

  /** The maximum number of columns in the form */
  private int maxColumns = 3;

  // ********** Constructor **********

  /**
   * Constructs a new field with a given form. The form is required for the
   * creation of colors and other SWTForms objects.
   * 
   * @param form
   *            The given form
   */
  public BaseFormControl(IManagedForm form) {
    this.form = form;
  }

  /**
   * Constructs a new field without a form. The form is <em>not</em> required
   * for method calls.
   */
  public BaseFormControl() {

  }

  /**
   * Provide the form should another one be available
   * 
   * @param form
   *            The field's form
   */
  public void setForm(IManagedForm form) {
    this.form = form;
  }

  /**
   * Get the Form
   */
  protected IManagedForm getForm() {
    return form;
  }

  /**
   * Get the toolkit for this field
   * 
   * @return The toolkit
   */
  protected FormToolkit getToolkit() {
    // Dereferences the form, so a field made with the no-argument constructor needs setForm before
    // build or any toolkit use.
    return form.getToolkit();
  }

  /**
   * Get the parent composite
   * 
   * @return The parent composite
   */
  protected Composite getParent() {
    return parent;
  }

  /**
   * Build the form controls associated with this field
   * 
   * @param parent
   *          The parent composite
   */
  public void build(Composite parent) {
    // The parent is stored before buildControl runs, so subclasses can call getParent while
    // building.
    this.parent = parent;

    // Create the proper field
    this.control = buildControl(parent);

    // Paint the borders around the parent's controls
    getToolkit().paintBordersFor(parent);
  }

  public boolean isDisposed() {
    // Only valid after build; before that the control is null.
    return control.isDisposed();
  }

  /**
   * Return the Control we are building
   * 
   * @return The control
   */
  public Control getControl() {
    return control;
  }

  /**
   * Build the form controls associated with this field
   * 
   * @param parent
   *          The parent composite
   * @return Control The SWT component built
   */
  protected abstract Control buildControl(Composite parent);

  /**
   * Get the maximum number of columns
   * 
   * @return The columns
   */
  public int getMaxColumns() {
    return maxColumns;
  }

  /**
   * Set the maximum number of columns in the form
   * 
   * @param maxColumns
   */
  public void setMaxColumns(int maxColumns) {
    // Subclasses derive spans from this during build, so set it before build. With the default of
    // 3, a span of getMaxColumns() - 1 is 2.
    this.maxColumns = maxColumns;
  }

  /**
   * Initialize the field. This occurs after it has been built.
   */
  public void init() {
  }

  /**
   * Execute setup actions before this field is initialized. This occurs after
   * it has been built but before the field it initialized.
   */
  public void preInit() {
  }

  /**
   * This the actual number of columns the field uses in the SWT form. This is
   * used by the container to determine how many columns the field consumes so
   * they may be adequately rendered.
   * 
   * @return The number of columns the field uses in the form
   */
  public abstract int getNumColumns();

  /**
   * Dispose of our SWT elements. This method should be overriden by
   * subclassesses that overwrite buildControl
   */
  public void dispose() {
  }
}
