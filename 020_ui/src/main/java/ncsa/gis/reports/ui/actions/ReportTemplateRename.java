/*
 * Renames the selected report template through an input dialog whose validator rejects any name
 * held by a different template. run takes the template out of the manager, changes its name, and
 * adds it back, so the manager holds it under the new name. selectionChanged keeps the first
 * selected element and enables the action only when that element is a template.
 */
package ncsa.gis.reports.ui.actions;

import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A workbench action that renames a template of the report through a
 * dialog.
 */
public class ReportTemplateRename extends MultiTypeAction {
    /** Template */
    private ReportTemplate template;

    /** {@inheritDoc} */
    public void run(IAction action) {
        InputDialog dialog = new InputDialog(getShell(), //
                Messages.getString("ReportTemplateRename.reportName"), //$NON-NLS-1$
                Messages.getString("ReportTemplateRename.name"), template.getName(), new MyValidator()); //$NON-NLS-1$
        if (dialog.open() == InputDialog.CANCEL) {
            return;
        }

        ReportTemplateManager man = ReportTemplateManager.getInstance();
        // The template is taken out while it still carries its old name, and added back only once
        // it has been renamed.
        man.removeTemplate(template);
        template.setName(dialog.getValue());
        man.addReportTemplate(template);
    }

    /** {@inheritDoc} */
    public void selectionChanged(IAction action, ISelection selection) {
        IStructuredSelection sel = (IStructuredSelection) selection;
        Object obj = sel.getFirstElement();
        action.setEnabled(false);
        if (!(obj instanceof ReportTemplate)) {
            return;
        }
        template = (ReportTemplate) obj;
        action.setEnabled(true);
    }

    /**
     * An instance of this class is an {@link IInputValidator} for all the
     * {@link ReportTemplate ReportTemplate's}.
     */
    private class MyValidator implements IInputValidator {
        /** {@inheritDoc} */
        public String isValid(String newText) {
            ReportTemplate tmpl = ReportTemplateManager.getInstance().getReportTemplate(newText);
            if (tmpl == null) {
                return null;
            }
            // Typing the selected template's current name finds that same template; accepting it
            // lets the dialog be confirmed with the name unchanged.
            if (tmpl == template) {
                return null;
            }
            return Messages.getString("ReportTemplateRename.alreadyExists"); //$NON-NLS-1$
        }
    }
}
