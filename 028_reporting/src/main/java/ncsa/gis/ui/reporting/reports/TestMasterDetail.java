/*
 * Builds fixed sample data for a master/detail report: three master rows come from a hard-coded
 * table, and each gets three generated detail rows stored under DETAIL. processReportData replaces
 * processedData on every call and uses neither params nor monitor.
 * MasterDetailReport.processReport then flattens the detail lists for the subreport.
 */
package ncsa.gis.ui.reporting.reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.ui.reporting.types.MasterDetailReport;

import org.eclipse.core.runtime.IProgressMonitor;

public class TestMasterDetail extends MasterDetailReport
{
    public TestMasterDetail()
    {
        super();
    }

    /**
     * processReport stores the SubReportDataSource under this parameter name.
     */
    protected String getSubreportDatasourceParam()
    {
        return "SubDataSource";
    }

    
    protected boolean processReportData(Map params, IProgressMonitor monitor)
    {
       this.processedData = new ArrayList<Map>();
       
       Object[][] data = new Object[][]{
           new Object[]{ "Berne",  new Integer(22), "Alex Sample", "100 Example St."},
           new Object[]{ "Berne", new Integer(9), "Jordan Example", "200 Sample Ave."},
           new Object[]{ "San Francisco", new Integer(7), "Casey Demo", "300 Demo Rd."}
       };

       for(int ii = 0; ii < data.length; ii++)
       {
           Map reportParamMap = new HashMap();
           
           reportParamMap.put("the_city", data[ii][0]);
           reportParamMap.put("id", data[ii][1]);
           reportParamMap.put("Name", data[ii][2]);
           reportParamMap.put("Street", data[ii][3]);
           
           ArrayList detailList = new ArrayList();

           // Detail rows copy the master's street, and each name gets an index suffix, for example
           // "Alex Sample's customer 0" through "Alex Sample's customer 2".
           for(int i = 0; i < 3; i++)
           {
               Map row = new HashMap();
               row.put("Name", data[ii][2] + "'s customer " + i);
               row.put("Street", data[ii][3]);
               detailList.add(row);
           }
           
           reportParamMap.put(DETAIL, detailList);
           
           this.processedData.add(reportParamMap);
       }
        
       return true;
    }
    
}
