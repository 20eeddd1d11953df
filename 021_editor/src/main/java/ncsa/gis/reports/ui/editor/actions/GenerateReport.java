package ncsa.gis.reports.ui.editor.actions;

import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.reports.ui.editor.views.CustomReportEditorView;
import ncsa.gis.reports.ui.types.ReportRunner;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Generate a custom report based on the dynamically drawn report body and the
 * report template currently loaded in the custom report editor.
 * 
 */
public class GenerateReport implements IViewActionDelegate {
    private final Logger logger = Logger.getLogger(this.getClass());
    private CustomReportEditorView view;
    private IAction action;
    private IEditorPart targetEditor;

    @Override
    public void init(IViewPart part) {
        // The cast requires the hosting part to be a CustomReportEditorView; any other part throws
        // ClassCastException here.
        this.view = (CustomReportEditorView) part;
    }

    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        this.action = action;
        this.targetEditor = targetEditor;
    }

    /**
     * Body and template are read from the view at click time, so the report always reflects the
     * editor's current state.
     */
    @Override
    public void run(IAction action) {
        /*
         * invoke report runner; the elements given no scenario report on the selected one, the
         * scenario Run Report prepares a template for
         */
        ReportBody body = this.view.getReportBody();
        for (BaseReportElement element : body.getChildren()) {
            if (element.getScenario() == null) {
                element.setScenario(ScenarioManager.getScenarioManager().getSelectedScenario());
            }
        }
        ReportRunner.runReport(body, this.view.getReportTemplate());
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

}
