/*
 * Removes each selected report template from the template manager. selectionChanged rebuilds the
 * list of selected templates and enables the action only when every selected element is a
 * template; run then removes them one at a time.
 */
package ncsa.gis.reports.ui.actions;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Deletes the selected report templates.
 */
public class ReportTemplateDelete extends MultiTypeAction {
    /** The selected templates */
    private List<ReportTemplate> templates = new LinkedList<ReportTemplate>();

    /** {@inheritDoc} */
    public void run(IAction action) {
        ReportTemplateManager man = ReportTemplateManager.getInstance();
        // Removal goes over a copy, so the loop stays intact even if the templates list is cleared
        // or refilled while removal is under way.
        List<ReportTemplate> lst = new LinkedList<ReportTemplate>();
        lst.addAll(templates);
        for (ReportTemplate t : lst)
            man.removeTemplate(t);
    }

    /** {@inheritDoc} */
    public void selectionChanged(IAction action, ISelection selection) {
        IStructuredSelection sel = (IStructuredSelection) selection;
        Iterator it = sel.iterator();

        templates.clear();

        action.setEnabled(true);
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof ReportTemplate) {
                templates.add((ReportTemplate) obj);
            } else {
                // The first element that is not a template disables the action and stops the scan;
                // an empty selection leaves it enabled with an empty list.
                action.setEnabled(false);
                return;
            }
        }
    }
}
