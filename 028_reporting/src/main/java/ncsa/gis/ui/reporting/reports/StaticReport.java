/*
 * Produces report data of exactly one empty row, so the report fills without reading any dataset
 * from params.
 */
package ncsa.gis.ui.reporting.reports;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.ui.reporting.exceptions.ReportGenerationException;
import ncsa.gis.ui.reporting.types.Report;

import org.eclipse.core.runtime.IProgressMonitor;

public class StaticReport extends Report
{
    protected boolean processReportData(Map params, IProgressMonitor monitor) throws ReportGenerationException
    {
        // The 100 units are reported all at once after the single row is added.
        monitor.beginTask(Report.GENERATING_REPORT_TEXT, 100);
        
        Map reportParamMap = new HashMap();
        this.processedData.add(reportParamMap);
        
        monitor.worked(100);
            
        return true;
    }



}
