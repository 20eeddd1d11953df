/*
 * Copies the report template last selected in a viewer to the system clipboard, using the report
 * template transfer type. selectionChanged keeps the first selected element when it is a template
 * and enables the action only in that case; run puts the kept template, wrapped in a one-element
 * array, on the clipboard. The clipboard is created on first use and reused afterwards, and a
 * clipboard error during copying is only logged at debug level.
 */
package ncsa.gis.reports.ui.actions;

import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.report.types.ReportTemplateTransfer;
import ncsa.gis.ui.actions.MultiTypeAction;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

public class ReportTemplateCopy extends MultiTypeAction {
    /** Log4j Logger */
    private final Logger logger = Logger.getLogger(getClass());

    private ReportTemplate template;

    private Clipboard clipboard;

    /** {@inheritDoc} */
    public void run(IAction action) {
        copySelectedTemplate();
    }

    /** {@inheritDoc} */
    public void selectionChanged(IAction action, ISelection sel) {
        IStructuredSelection selection = (IStructuredSelection) sel;
        Object object = selection.getFirstElement();

        // The action starts out disabled, so an empty selection or a first element that is not a
        // template leaves it off, while template keeps its previous value.
        action.setEnabled(false);
        if (object instanceof ReportTemplate) {
            template = (ReportTemplate) object;
            action.setEnabled(true);
        }
    }

    /**
     * Get the clipboard object
     * 
     * @return the clipboard object
     */
    protected Clipboard getClipboard() {
        if (clipboard == null) {
            clipboard = new Clipboard(getShell().getDisplay());
        }
        return clipboard;
    }

    /**
     * Copy the template of the selected view
     */
    public void copySelectedTemplate() {
        Transfer[] dataTypes = new Transfer[] { ReportTemplateTransfer.getInstance() };
        ReportTemplate[] data = new ReportTemplate[] { template };
        try {
            getClipboard().setContents(new Object[] { data }, dataTypes);
        } catch (SWTError e) {
            logger.debug("Copy failed...clipboard probably in use.");
        }
    }
}
