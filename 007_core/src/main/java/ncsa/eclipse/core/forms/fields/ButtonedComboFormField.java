package ncsa.eclipse.core.forms.fields;

import ncsa.eclipse.core.CorePlugin;
import ncsa.eclipse.core.fields.ComboFieldPopulator;
import ncsa.eclipse.core.utils.EclipseUtils;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.IManagedForm;

/**
 * A combo field followed by a row of buttons.
 * <p>
 * Note: populate the combo box with values.
 */
public abstract class ButtonedComboFormField extends ComboFormField {

  // This is here because a combo field cannot display "required"
  private boolean isRequiredHack;

  public ButtonedComboFormField(IManagedForm form) {
    super(form);
  }

  public ButtonedComboFormField(IManagedForm form, boolean optional, boolean readOnly, Object input, String label,
      ComboFieldPopulator comboFieldPopulator, IInputValidator validator, ISelectionChangedListener listener) {
    super(form, optional, readOnly, input, label, comboFieldPopulator, validator, listener);
  }

  public ButtonedComboFormField() {
    super();
  }

  public ButtonedComboFormField(boolean optional, boolean readOnly, Object input, String label,
      ComboFieldPopulator comboFieldPopulator, IInputValidator validator, ISelectionChangedListener listener) {
    super(optional, readOnly, input, label, comboFieldPopulator, validator, listener);
  }

  @Override
  public void build(Composite composite) {
    // Must prevent superclass for putting required text in first column
    // because only one column exists in this field and it will overwrite
    // the text box
    isRequiredHack = isRequired();
    // Cleared during super.build so no decoration is placed over the combo. It is restored
    // afterwards so validate still checks it. isRequiredHack must be set first, since
    // createButtonRow reads it during the build.
    setRequired(false);
    super.build(composite);
    setRequired(isRequiredHack);
  }

  @Override
  protected Control createInputControl(Composite composite) {
    Control combo = super.createInputControl(composite);

    // Now place a list for the interaction
    Composite buttonRow = createButtonRow(composite);

    createButtons(buttonRow);

    // Registered so tooltips and help also reach the buttons.
    addControl(buttonRow);

    getToolkit().adapt(buttonRow, true, true);

    return combo;
  }

  @Override
  public int getNumColumns() {
    // The label, the combo and the button row each take one column.
    return 3;
  }

  @Override
  protected int getComboSpan() {
    // With the default of 3 columns the combo spans 1, leaving room for the label and the button
    // row.
    return getMaxColumns() - 2;
  }

  protected Composite createButtonRow(Composite composite) {
    int cols = getNumButtons();

    Composite buttonRow = null;

    // A required field gets a 2-column wrapper holding the required image, followed by the
    // buttons. This stands in for the decoration skipped in build.
    if (isRequiredHack) {
      GridData gd;
      gd = new GridData();
      gd.horizontalAlignment = SWT.FILL;
      gd.horizontalSpan = 1;

      Composite requiredRow = new Composite(composite, SWT.NONE);
      requiredRow.setLayoutData(gd);

      GridLayout layout = new GridLayout();
      layout.makeColumnsEqualWidth = false;
      layout.horizontalSpacing = 9;
      layout.numColumns = 2;
      layout.verticalSpacing = 0;

      requiredRow.setLayout(layout);

      Label label = getToolkit().createLabel(requiredRow, "");
      label.setImage(CorePlugin.getDefault().getImage("required.png"));

      getToolkit().adapt(requiredRow);

      buttonRow = requiredRow;
    } else {
      buttonRow = composite;
    }

    // Nests the buttons in the wrapper when required, otherwise directly in the composite.
    buttonRow = EclipseUtils.createButtonRow(buttonRow, cols, 1);

    return buttonRow;
  }

  /**
   * Create the buttons that will appear next to the field.
   * <p>
   * The buttons should <em>not</em> be initially disabled.
   * 
   * @see #getNumButtons() to determine number of buttons to render
   */
  protected abstract void createButtons(Composite buttonRow);

  /**
   * This is the number of buttons that appear next to the field
   */
  protected abstract int getNumButtons();

}
