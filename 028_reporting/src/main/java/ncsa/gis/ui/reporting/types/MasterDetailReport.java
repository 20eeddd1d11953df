package ncsa.gis.ui.reporting.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import ncsa.gis.ui.reporting.exceptions.ReportGenerationException;

import net.sf.jasperreports.engine.JRException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>Abstract superclass for Jasper master/detail reports</p>
 * <p>Each master row produced by processReportData may hold a collection
 * of detail rows under the key SUBREPORT_DETAIL_SET.  These detail rows
 * are handed to the subreport through a SubReportDataSource placed in
 * the report parameter named by getSubreportDatasourceParam.</p>
 */
public abstract class MasterDetailReport extends Report
{

    public static final String DETAIL = "SUBREPORT_DETAIL_SET";

    /**
     * Detail rows of all masters, with a null after the rows of
     * each master
     */
    private ArrayList<Map> processedDetailData;



    /**
     * This method should generate the master rows of the report;
     * each row may carry its detail rows under DETAIL
     */
    abstract protected boolean processReportData(Map params, IProgressMonitor monitor);

    /**
     * Name of the report parameter that receives the subreport data source
     */
    abstract protected String getSubreportDatasourceParam();


    /**
     * Runs at most once per instance. If processReportData or fillReport returns false,
     * reportProcessed stays false and a later call tries again.
     */
    protected boolean processReport(IProgressMonitor monitor) throws ReportGenerationException
    {
        // Make sure we haven't already been processed
        if (reportProcessed)
            return true;

        // Generate the report data
        if (!processReportData(this.reportData, monitor))
            return false;

        // Process the child data
        processChildData();

        // Report data has been processed, time to fill the report
        this.customParameters.put(getSubreportDatasourceParam(), new SubReportDataSource());
        // Subreports are resolved relative to the working directory.
        this.customParameters.put("SUBREPORT_DIR", "reports/");

        if (!fillReport())
            return false;

        // Make sure we don't process the report again
        this.reportProcessed = true;

        return true;
    }

    /**
     * Flattens the details of all masters into one list, with a null after every master, even one
     * without DETAIL. For masters with 2 and 0 details this gives [d1, d2, null, null], so the
     * k-th null ends the k-th master's rows.
     */
    private void processChildData()
    {
        // Reset any processing from prior runs
        this.processedDetailData = new ArrayList<Map>();

        for (Map reportParamMap : this.processedData)
        {
            // A null marks the end of the child elements for 
            // one of the rows in the report
            if (reportParamMap.containsKey(DETAIL))
            {
                Collection detailList = (Collection) reportParamMap.get(DETAIL);
                processedDetailData.addAll(detailList);
            }
            processedDetailData.add(null);
        }
    }


    /**
     * Supplies the detail rows of one master at a time, stopping at
     * each null marker
     */
    protected class SubReportDataSource extends Report.ReportDataSource
    {
        public SubReportDataSource()
        {
            // A single source serves every master and works directly on the shared list.
            this.formattedData = MasterDetailReport.this.processedDetailData;
        }

        public boolean next() throws JRException
        {
            // Returns false on a null marker and leaves index on it. Because index is never reset,
            // the next call starts at the following master's first row.
            index++;
            if(formattedData.get(index) == null) {
                return false;
            }
            
            if (index < formattedData.size())
                return true;
            
            return false;
        }
    }

}
