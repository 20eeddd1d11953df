/*
 * Wizard page for entering a report template's name and description. createDialogControls builds
 * both fields, fills them from the template given earlier, and validates at once. Each edit reruns
 * dialogModified, which marks the page complete only when the name is not empty. getResult builds
 * a new template from the field texts and the given template's report, so setReportTemplate must
 * have been called with a non-null template before it.
 */
package ncsa.gis.reports.ui.editor.dialogs.templateProperties;

import ncsa.eclipse.core.utils.FormLayoutUtils;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.ui.wizards.SimpleWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ReportTemplatePropsPage extends SimpleWizardPage {
    /**
     * Set through setReportTemplate before the controls are built; when it is null, both fields
     * start empty.
     */
    ReportTemplate template;
    private Text nameText;
    private Text descText;

    public void setReportTemplate(ReportTemplate template) {
        this.template = template;
    }

    @Override
    public void createDialogControls(Composite parent) {
        setTitle(Messages.getString("ReportTemplatePropsPage.saveReportTemplate")); //$NON-NLS-1$
        setDescription(Messages
                .getString("ReportTemplatePropsPage.propsPageDescriptions")); //$NON-NLS-1$

        parent.setLayout(new FormLayout());
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(FormLayoutUtils.newFillingFormData());
        comp.setLayout(new FormLayout());

        Label label;

        // Name
        {
            // Name label
            label = new Label(comp, SWT.NONE);
            label.setText(Messages.getString("ReportTemplatePropsPage.name")); //$NON-NLS-1$

            // Each change to the name reruns validation, so completion follows the text as it is
            // typed.
            ModifyListener listener = new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    dialogModified();
                }
            };

            // Name field
            Text text = new Text(comp, SWT.BORDER);
            text.addModifyListener(listener);
            this.nameText = text;

            FormLayoutUtils.layoutControlsHorizontally(
                    new Control[] { label, text }, 1);
        }

        // Description
        {
            // Keeps the name label so the description label can be attached below it.
            Label nameLabel = label;

            // Label
            label = new Label(comp, SWT.NONE);
            label.setText(Messages
                    .getString("ReportTemplatePropsPage.description")); //$NON-NLS-1$

            FormData formData = FormLayoutUtils.newStandardSizeTopSide(label);

            formData.top = new FormAttachment(nameLabel);
            formData.bottom = new FormAttachment(label,
                    label.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);

            label.setLayoutData(formData);

            // Description field
            Text text = new Text(comp, SWT.BORDER | SWT.WRAP | SWT.MULTI);

            // The multi-line, wrapping description field fills the space below its label.
            formData = FormLayoutUtils.newFillingAttachTop(label);
            text.setLayoutData(formData);
            text.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent e) {
                    dialogModified();
                }
            });
            this.descText = text;
        }

        // initialize the fields from the template.

        String name = "";
        // A missing template or a null name both give an empty field, which the first validation
        // then rejects.
        if (this.template != null) {
            name = this.template.getName();
            if (name == null) {
                name = "";
            }
        }
        this.nameText.setText(name);

        String desc = "";
        if (this.template != null) {
            desc = this.template.getDescription();
            if (desc == null) {
                desc = "";
            }
        }
        this.descText.setText(desc);

        // Validating right after filling shows the missing-name error and keeps the page
        // incomplete before the user types anything.
        dialogModified();
    }

    private void dialogModified() {
        String s;
        // check name

        s = this.nameText.getText();
        // Clearing first removes an old error once the name becomes valid.
        setErrorMessage(null);

        // Only an empty name is rejected; a name of spaces, such as "  ", is accepted.
        if (s.length() == 0) {
            setPageComplete(false);
            setErrorMessage(Messages
                    .getString("ReportTemplatePropsPage.mustHaveNameError")); //$NON-NLS-1$
            return;
        }

        setPageComplete(true);
    }

    @Override
    public Object getResult() {
        ReportTemplate retVal = new ReportTemplate();
        retVal.setName(this.nameText.getText());
        retVal.setDescription(this.descText.getText());
        // The given template is left unchanged; only its report is shared with the new one.
        retVal.setReport(this.template.getReport());
        return retVal;
    }
}
