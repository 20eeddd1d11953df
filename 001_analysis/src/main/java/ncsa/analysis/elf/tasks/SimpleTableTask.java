package ncsa.analysis.elf.tasks;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base for tasks that work on one table row. Subclasses supply handlePoint and addResults, and may
 * override preProcess.
 */
public abstract class SimpleTableTask extends AnalysisBaseTask {
	
	/** logger for this class */
    private final Logger logger = Logger.getLogger(this.getClass());
    
    /** The row from the input table */
	protected Vector<?> row;
	
	/** The input TableDataset */
	protected TableDataset tableDataset;
	
	/** The output table */
	protected DefaultTableModel outputTable; 

	@Override
	protected void wrappedExecute(IProgressMonitor monitor)
			throws ScriptExecutionException {

		// The steps run in this fixed order. A ScriptExecutionException from any step skips the
		// steps after it, so addResults runs only after handlePoint returns normally.
		preProcess();
		
		handlePoint(monitor);

		addResults();
		
	}
	
	/**
	 * Optional pre-processing step. Default does nothing.
	 * @throws ScriptExecutionException
	 */
	protected void preProcess() throws ScriptExecutionException {
		
	}

	/**
	 * Handle the individual row. Specific analyses should override this method.
	 * @param monitor
	 * @throws ScriptExecutionException
	 */
	protected abstract void handlePoint(IProgressMonitor monitor) throws ScriptExecutionException;
	
	/**
	 * Add the output data and output header to the table
	 * @throws ScriptExecutionException 
	 */
	protected abstract void addResults() throws ScriptExecutionException;
	
	
	
	/**
	 * Getter/Setter methods 
	 */
	
	public Vector<?> getRow() {
		return row;
	}

	public void setRow(Vector<?> row) {
		this.row = row;
	}
	
	public TableDataset getTableDataset() {
		return tableDataset;
	}

	public void setTableDataset(TableDataset tableDataset) {
		this.tableDataset = tableDataset;
	}
	
	public DefaultTableModel getOutputTable() {
		return outputTable;
	}

	public void setOutputTable(DefaultTableModel outputTable) {
		this.outputTable = outputTable;
	}
}
