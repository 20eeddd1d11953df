package ncsa.gis.ui.reporting.reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.ui.reporting.exceptions.ReportGenerationException;
import ncsa.gis.ui.reporting.types.Report;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class TableDatasetReport extends Report
{
    // Logger
    private final Logger			logger	  = Logger.getLogger(getClass());



    protected boolean processReportData(Map params, IProgressMonitor monitor)
        throws ReportGenerationException
    {
        // Ensure the passed in dataset is a table dataset
        Dataset obj = (Dataset) params.get("DATASET");
        if (!(obj instanceof TableDataset))
        {
            String msg = Messages.getString("TableDatasetReport.needTableDataset"); //$NON-NLS-1$
            logger.error(msg);
            throw new ReportGenerationException(msg);
        }

        // Determine table model to process
        TableDataset dataset = (TableDataset)obj;
        DefaultTableModel tableModel = null;
        tableModel = dataset.getTableModel();
        
        int rows = tableModel.getRowCount();
        
        // The progress total matches FeatureDatasetReport: 2 units per row plus 10. For example,
        // 50 rows give 110.
        monitor.beginTask(Report.GENERATING_REPORT_TEXT, (rows * 2) + 10);    
        
        // Create an array of the column names that exist in this dataset
        int cols = tableModel.getColumnCount();
        String origNames[] = new String[cols];
        int groupColumn = 0;
        String grouping = descriptor.getGroupField();
        for (int i = 0; i < cols; i++) {
        	// Spaces become underscores, so "Damage Probability" is stored and matched as
        	// "Damage_Probability".
        	origNames[i] = tableModel.getColumnName(i).replace(" ", "_");
        	if (grouping != null && grouping.equalsIgnoreCase(origNames[i]))
        		groupColumn = i;
        }
        
        monitor.worked(5);

        // Process this Dataset into a set of lists of HashMaps
        Map<String, Map<Object, Object>> tmpMap = new HashMap<String, Map<Object, Object>>();
        // Column 0 is used unless a group field is set. groupColumn stays 0 when no column matches,
        // so an unmatched group field also falls back to column 0.
        int grouper = 0;
        if (grouping != null && grouping.length() > 0)
        	grouper = groupColumn;
        for (int i = 0; i < rows; i++) {
        	Map<Object, Object> map = new HashMap<Object, Object>();
        	Object tmpo = tableModel.getValueAt(i, grouper);
            // The row index keeps keys unique when grouping values repeat. The keys sort as
            // strings, so row 10 sorts before row 2 under the same value.
            String key = String.valueOf(tmpo) + "-----------------------" + i;
        	for (int ii = 0; ii < cols; ii++) {
        		if (origNames[ii].equalsIgnoreCase("Damage_Probability")) {
        			logger.error("here");
        		}
        		Object obj2 = tableModel.getValueAt(i, ii);
        		// Store numeric cell text as Integer or Double where possible
        		try {
        			// "12" becomes Integer 12 and "1.5" becomes Double 1.5. Text that parses as
        			// neither keeps its original cell value.
        			obj2 = Integer.parseInt(String.valueOf(obj2));
        		} catch (NumberFormatException e) {
        			try {
            			obj2 = Double.parseDouble(String.valueOf(obj2));
        			} catch (NumberFormatException e2) {
        				
        			}
        		}
        		map.put(origNames[ii], obj2);
        	}
        	tmpMap.put(key, map);
        	monitor.worked(1);
        }
        
        
        // Sort the data for printout
        Set<String> tmpset = tmpMap.keySet();
        List<String> mapList = new ArrayList<String>(tmpset);
        Collections.sort(mapList);
        monitor.worked(5);
        

        // Add to the data list in proper order
        for(String o : mapList) {
            processedData.add(tmpMap.get(o));
            monitor.worked(1);
        }

        return true;
    }
}
