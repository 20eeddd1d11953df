/*
 * Pastes report templates from the clipboard as new entries in the template manager. Each one
 * becomes a fresh template with the same report and description, added under its own name or, when
 * that is taken, under a numbered variant. Selection changes are ignored, so this class never
 * alters the action's enabled state.
 */
package ncsa.gis.reports.ui.actions;

import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.report.types.ReportTemplateTransfer;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.Clipboard;

public class ReportTemplatePaste extends MultiTypeAction {
    private Clipboard clipboard;

    /** {@inheritDoc} */
    public void run(IAction action) {
        pasteTemplate();
    }

    /** {@inheritDoc} */
    public void selectionChanged(IAction action, ISelection selection) {
    }

    /**
     * @return the clipboard object
     */
    protected Clipboard getClipboard() {
        if (clipboard == null) {
            clipboard = new Clipboard(getShell().getDisplay());
        }
        return clipboard;
    }

    /**
     * Adds copies of the templates on the clipboard, under names that are not yet used.
     */
    public void pasteTemplate() {
        ReportTemplateTransfer transfer = ReportTemplateTransfer.getInstance();
        ReportTemplate[] data = (ReportTemplate[]) getClipboard().getContents(transfer);
        if (data == null || data.length == 0) {
            return;
        }
        ReportTemplateManager man = ReportTemplateManager.getInstance();
        for (ReportTemplate elem : data) {
            String base = elem.getName();
            String newname = base;
            int i = 1;
            // Example: with "Sales" and "Sales (1)" already present, the loop tries "Sales", then
            // "Sales (1)", and settles on "Sales (2)"; the number is always added to the base
            // name, never to an earlier suffix.
            while (man.getReportTemplate(newname) != null) {
                newname = base + " (" + i + ")";
                i = i + 1;
            }
            ReportTemplate rt = new ReportTemplate();
            rt.setReport(elem.getReport());
            rt.setDescription(elem.getDescription());
            rt.setName(newname);
            man.addReportTemplate(rt);
        }
    }
}
