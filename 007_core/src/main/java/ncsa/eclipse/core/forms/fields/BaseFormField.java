package ncsa.eclipse.core.forms.fields;

import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.CorePlugin;
import ncsa.eclipse.core.utils.HelpHandler;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;

/**
 * <p>
 * This class should be extended by classes that want to be part of a SWT Forms
 * based UI generation system. This class gives the form the ability to mark
 * fields as required, validate them, and assign values.
 */
public abstract class BaseFormField extends BaseFormControl {

  // ********** Data Members **********

  private static final String REQUIRED = "REQUIRED";

  /** Field is required */
  private boolean required;

  /** Image used to show field required */
  private Image requiredImage = CorePlugin.getDefault().getImage("required.png");

  // Key in component map

  /** The key associated with this field */
  private String key;

  /** The section this field belongs to */
  private String section = null;

  // Validators associated with the field

  /** The validators for this field */
  private List<BaseFormValidator> validators = new LinkedList<BaseFormValidator>();

  // Input Form Group that field is associated with
  private InputFormGroup inputFormGroup = null;
  
  // A list of all the controls that make up this field
  private LinkedList<Control> controlList = new LinkedList<Control>();

  // Used for tooltip text
  private String toolTipText;

  // ********** Constructor **********

  /**
   * Constructs a new field with a given form. The form is required for the
   * creation of colors and other SWTForms objects.
   * 
   * @param form
   *            The given form
   */
  public BaseFormField(IManagedForm form) {
    super(form);
  }

  /**
   * Constructs a new field without a form. The form is <em>not</em> required
   * for method calls.
   */
  public BaseFormField() {

  }

  // ********** Methods **********

  /**
   * Get the value of this field
   * 
   * @return The value
   */
  public abstract Object getCurrentValue();

  /**
   * Set the current (default) value of this field
   * 
   * @param value
   *            The current (default) value
   */
  public abstract void setCurrentValue(Object value);

  /**
   * Add a modify listener to the field
   * 
   * @param listener
   */
  public abstract void addModifyListener(ModifyListener listener);

  /**
   * Set whether or not the field is required
   * 
   * @param required
   *            True means the field is required, false means this field is
   *            optional
   */
  public void setRequired(boolean required) {
    this.required = required;
  }

  /**
   * Get whether or not the field is required
   * 
   * @return True means the field is required, false means this field is
   *         optional
   */
  public boolean isRequired() {
    return required;
  }

  /**
   * Build the field into the form
   * 
   * @param composite
   *            The parent composite
   */
  public void build(Composite composite) {
    super.build(composite);

    if (isRequired()) {
      // The decoration is attached only during build, so setRequired must be called before build
      // to show it. validate reads isRequired each time.
      ControlDecoration deco = new ControlDecoration(getControl(), SWT.RIGHT);
      deco.setImage(requiredImage);
      deco.setDescriptionText(Messages.getString("BaseFormField.fieldRequired"));
    }

    // Add a listener to the field
    // This is how we get the field to validate when user interaction occurs
    addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        // Every modification reruns all validators and the required check, so messages follow user
        // input.
        validate();
      }

    });
  }

  /**
   * Add a validator for this field
   * 
   * @param validator
   *            Validator to be added
   */
  public void addValidator(BaseFormValidator validator) {
    // Overwrites the validator's field, so a validator added to two fields reports against the
    // last one.
    validator.setField(this);
    validators.add(validator);
  }

  /**
   * Validate the input of this field.
   * 
   * @return True means the input was valid.
   */
  public boolean validate() {

    boolean valid = true;

    for (BaseFormValidator validator : validators) {
      // Uses &= rather than && so every validator runs even after one fails, letting each refresh
      // its own messages.
      valid &= validator.isValid();
    }

    if (isRequired()) {
      // The required check runs after the validators, so its message is added or removed on every
      // validation.
      valid &= checkRequired();
    }

    return valid;
  }

  /**
   * This will remove all validator's messages associated with this field.
   */
  public void removeValidationMessages() {
    for (BaseFormValidator validator : validators) {
      validator.removeMessages();
    }
  }

  /** Return the key associated with this field */
  public String getKey() {
    return key;
  }

  /** Supply the key to be associated with this field */
  public void setKey(String key) {
    this.key = key;
  }

  /**
   * Check to see if a field was required
   * 
   * @return True means the field was "required" field and required was met
   */
  protected boolean checkRequired() {
    // Both null and the empty string count as missing. Any other value, including Boolean false,
    // satisfies the check.
    if ((getCurrentValue() != null) && !"".equals(getCurrentValue())) {
      // Add and remove share the key getKey() + "REQUIRED", so they pair up. For example, key
      // "name" gives "nameREQUIRED".
      getForm().getMessageManager().removeMessage(getKey() + REQUIRED, getControl());
      return true;
    }

    getForm().getMessageManager().addMessage(getKey() + REQUIRED, CustomMessageManager.REQUIRED_FIELDS, null,
        IMessageProvider.WARNING, getControl());

    return false;
  }

  /** Return the input form group for this field */
  public InputFormGroup getInputFormGroup() {
    return inputFormGroup;
  }

  /** Supply the input form group for this field */
  public void setInputFormGroup(InputFormGroup inputFormGroup) {
    this.inputFormGroup = inputFormGroup;
  }

  /**
   * Return a list of all the controls that make up this field.
   * 
   * @return The grouped list of control components
   */
  public List<Control> getAllControls() {
    // Returns the live list, not a copy.
    return controlList;
  }

  /**
   * This should be called by the subclasses to place additional controls into
   * this field. This is useful for when internal grouping subcontrols exist.
   * 
   * @param control
   *          The control to add to this field
   */
  protected void addControl(Control control) {
    // A tooltip set earlier is copied onto controls added later, so they stay in sync with
    // setTooltip.
    affixToolTipText(control); // Keep help etc all in sync
    controlList.add(control);
  }

  /**
   * This should be called by the subclasses to place additional controls at the
   * front of list of controls. This is useful for when internal grouping
   * subcontrols exist and visually they should come before existing controls.
   * 
   * @param control
   */
  protected void insertControl(Control control) {
    affixToolTipText(control); // Keep help etc all in sync
    controlList.addFirst(control);
  }
  
  private void affixToolTipText(Control control){
    if (toolTipText != null) {
      control.setToolTipText(toolTipText);
    }
  }

  public String getSection() {
    return section;
  }

  public void setSection(String section) {
      this.section = section;
  }

  /**
   * Assign help to this field if the field has had a control built for it.
   * 
   * @param helpId
   *          The help ID of your current help to assign
   */
  public void assignHelp(String helpId) {
    // Before build nothing is assigned, and the help ID is not kept for later.
    if (getControl() != null) {

      // Only controls registered through addControl or insertControl receive help.
      for (Control control : getAllControls()) {
        HelpHandler.assignHelp(control, helpId);
      }

    }
  }
  
  /**
   * Set a tooltip on all controls making up this field
   * @param tooltip The tooltip text (set to null to remove tooltip)
   */
  public void setTooltip(String tooltip){
      // Kept so controls added after this call still get the tooltip.
      this.toolTipText = tooltip;
      if (getControl() != null) {
          for (Control control : getAllControls()) {
            control.setToolTipText(tooltip);
          }
        }
  }
}
