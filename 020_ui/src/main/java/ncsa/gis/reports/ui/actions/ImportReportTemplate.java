/*
 * Hands the shared import action the report template manager, so imported members are added to the
 * store of report templates.
 */
package ncsa.gis.reports.ui.actions;

import ncsa.gis.managers.Manager;
import ncsa.gis.report.types.ReportTemplateManager;
import ncsa.gis.ui.actions.AbstractImportMemberAction;

/**
 * Import a ReportTemplate
 */
public class ImportReportTemplate extends AbstractImportMemberAction {
    @Override
    protected Manager getManagerInstance() {
        return ReportTemplateManager.getInstance();
    }
}
