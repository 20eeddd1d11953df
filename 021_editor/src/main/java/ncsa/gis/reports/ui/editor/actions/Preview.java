/*
 * Refreshes the preview in the custom report editor view this action belongs to. init stores that
 * view and run uses it, so init must come first.
 */
package ncsa.gis.reports.ui.editor.actions;

import ncsa.gis.reports.ui.editor.views.CustomReportEditorView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Preview a custom report based on the dynamically drawn report body.
 * 
 */
public class Preview implements IViewActionDelegate {
    private final Logger logger = Logger.getLogger(this.getClass());
    private CustomReportEditorView view;
    private IAction action;
    private IEditorPart targetEditor;

    @Override
    public void init(IViewPart part) {
        // The cast requires the action to be contributed to a CustomReportEditorView; any other
        // part makes it throw ClassCastException.
        this.view = (CustomReportEditorView) part;
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        this.action = action;
        this.targetEditor = targetEditor;
    }

    @Override
    public void run(IAction action) {

        this.view.getReportBody();

        this.view.updatePreview();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
