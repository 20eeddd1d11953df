/*
 * Turns a table dataset into a script-level list of its rows. Each row vector in the table model's
 * data vector is added to a new linked list. That list is then stored in the script environment
 * under the variable name, which defaults to "table.list".
 */
package ncsa.analysis.elf.tasks;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import ncsa.gis.datasets.TableDataset;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class TableListGeneratorTask extends OgreScriptTask {

	private final Logger logger = Logger.getLogger(this.getClass());
	private static final Object TAG_LIST = "table-list-generator";
	private String varName = "table.list";
	private TableDataset tableDataset;
	
	@Override
	protected void wrappedExecute(IProgressMonitor monitor)
			throws ScriptExecutionException {
		try {
			//create a list of Vectors
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Vector<Vector<Object>> dataVector = (Vector) tableDataset.getTableModel().getDataVector();
			List<Vector<Object>> list = new LinkedList<Vector<Object>>();
			
			// The list holds the same row Vector objects as the table model, so changing a row
			// through the list also changes the table.
			for (Vector<Object> v : dataVector) {
				list.add(v);
			}
			
			//add the list to the environment
			environment.addEntry(varName, list, false, true);
		} catch(Throwable e ) {
			throw new ScriptExecutionException("Failed to creat raster point list", e);
		}

	}
	
	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public TableDataset getTableDataset() {
		return tableDataset;
	}

	public void setTableDataset(TableDataset tableDataset) {
		this.tableDataset = tableDataset;
	}
}
