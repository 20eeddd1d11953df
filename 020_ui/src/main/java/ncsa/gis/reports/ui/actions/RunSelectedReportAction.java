/*
 * Runs the selected report template after the user prepares it in a wizard. selectionChanged keeps
 * the first selected element when it is a template, clearing the field otherwise, and enables the
 * action only in that case. run opens the preparation wizard on that template and, unless it is
 * cancelled, passes the body the wizard produced, along with the original template, to the report
 * runner.
 */
package ncsa.gis.reports.ui.actions;

import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.reports.ui.types.ReportRunner;
import ncsa.gis.reports.ui.wizard.prepareReportTemplate.PrepareReportTemplateWizard;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Prepares and runs the selected report template.
 */
public class RunSelectedReportAction extends MultiTypeAction {
    /**
     * Currently selected report template
     */
    private ReportTemplate selectedReport;

    /** {@inheritDoc} */
    public void run(IAction action) {

        PrepareReportTemplateWizard wizard = new PrepareReportTemplateWizard(selectedReport);
        WizardDialog wizdialog = new WizardDialog(getShell(), wizard);

        if (wizdialog.open()==WizardDialog.CANCEL) return;

        // with the modified report template, run the report
        ReportBody initializedTemplate = wizard.getInitializedTemplate();
        ReportRunner.runReport(initializedTemplate, selectedReport);
    }

    /** {@inheritDoc} */
    public void selectionChanged(IAction action, ISelection selection) {
        IStructuredSelection sel = (IStructuredSelection) selection;
        Object obj = sel.getFirstElement();
        action.setEnabled(false);
        // Clearing the field first ensures a template from an earlier selection is not kept once
        // the selection holds something else.
        selectedReport = null;
        if (!(obj instanceof ReportTemplate)) {
            return;
        }
        action.setEnabled(true);
        selectedReport = (ReportTemplate) obj;
    }
}
