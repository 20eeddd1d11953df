/*
 * Holds the report template picked in a view's selection and, when run, opens the custom report
 * editor view and gives it that template. selectionChanged keeps the first selected element and
 * enables or disables the action. run depends on that step and does nothing until a template has
 * been recorded.
 */
package ncsa.gis.reports.ui.editor.actions;

import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.reports.ui.editor.views.CustomReportEditorView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class LoadTemplate implements IViewActionDelegate {
    private final Logger logger = Logger.getLogger(this.getClass());
    private IViewPart view;
    private ReportTemplate template;

    @Override
    public void init(IViewPart view) {
        this.view = view;
    }

    @Override
    public void run(IAction action) {

        // An empty selection clears the template, so a run at that point opens nothing.
        if (this.template == null) {
            return;
        }

        IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();

        try {

            // showView opens the view or brings an open one forward, and the cast requires the
            // view with this ID to be a CustomReportEditorView.
            IViewPart vp = page.showView(CustomReportEditorView.ID);
            CustomReportEditorView reportEditorView = (CustomReportEditorView) vp;
            reportEditorView.setReportTemplate(this.template);

        } catch (PartInitException e) {
            logger.error("Failed to open Custom Report Editor View", e);
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // The casts require a structured selection whose first element is a ReportTemplate; when
        // several items are selected, only the first is kept.
        IStructuredSelection iSel = (IStructuredSelection) selection;

        if (iSel.isEmpty()) {
            this.template = null;
            action.setEnabled(false);
        } else {

            action.setEnabled(true);

            this.template = (ReportTemplate) iSel.getFirstElement();
        }
    }
}
