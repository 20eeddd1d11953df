/*
 * Builds a form of labelled text fields showing one ValidationEntry's flags and message, plus the
 * stack trace of its use case's throwable when there is one. setEntry and build can come in either
 * order: init fills the fields only once build has created them, so an entry set before build is
 * shown when build runs, and one set afterwards updates the fields directly.
 */
package ncsa.analysis.validation.ui.builders;

import ncsa.analysis.validation.ValidationEntry;
import ncsa.analysis.validation.ui.misc.StringPrintWriter;
import ncsa.eclipse.core.controlbuilders.AbstractControlBuilder;
import ncsa.eclipse.core.utils.EclipseUtils;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ValidationEntryDetailsBuilder extends AbstractControlBuilder {

  private ValidationEntry entry;
  private Text name;
  private Text defaultSet;
  private Text validParams;
  private Text executes;
  private Text validatedValues;
  private Text message;
  private Text stackTrace;

  public Composite build(Composite parent) {
    Composite container = EclipseUtils.createFormishContainer(parent);

    name = EclipseUtils.createLabelledText(container, "Name", null);
    defaultSet = EclipseUtils.createLabelledText(container, "Default Set", null);
    validParams = EclipseUtils.createLabelledText(container, "Valid Params", null);
    executes = EclipseUtils.createLabelledText(container, "Executed", null);
    validatedValues = EclipseUtils.createLabelledText(container, "Validated Values", null);
    message = EclipseUtils.createLabelledText(container, "Message", null);
    stackTrace = EclipseUtils.createFillingReadOnlyTextArea(container, "Stack Trace");

    // Fills from the entry stored by an earlier setEntry; init dereferences it, so it must be set
    // by this point.
    init(entry);

    return container;
  }

  public ValidationEntry getEntry() {
    return entry;
  }

  public void setEntry(ValidationEntry entry) {
    this.entry = entry;
    init(entry);
  }

  private void init(ValidationEntry entry) {
    // name stays null until build runs, so a setEntry before build only stores the entry.
    if (name != null) {
      name.setText(entry.getName());
      defaultSet.setText(Boolean.toString(entry.isHasDefaultSet()));
      validParams.setText(Boolean.toString(entry.isValid()));
      executes.setText(Boolean.toString(entry.isExecuted()));
      validatedValues.setText(Boolean.toString(entry.isValidated()));
      message.setText(entry.getMessage());

      // The use case is read only for entries with valid params; otherwise the stack trace area
      // keeps its current text.
      if (entry.isValid() && entry.getUseCase().getThrowable() != null) {

        Throwable thrown = entry.getUseCase().getThrowable();

        StringPrintWriter spw = new StringPrintWriter();
        // printStackTrace writes into the StringPrintWriter, whose getString then yields the full
        // trace as text.
        thrown.printStackTrace(spw);

        stackTrace.setText(spw.getString());
      }
    }
  }
}
