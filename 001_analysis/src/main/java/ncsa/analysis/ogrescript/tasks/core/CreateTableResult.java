package ncsa.analysis.ogrescript.tasks.core;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.datasets.TableDataset;
import ncsa.gis.types.DatasetId;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This task creates a new dataset result.
 * 
 */
public class CreateTableResult extends OgreScriptTask {
	private String resultKey;
	private String typeId;
	private String resultName;

	// input
	private DefaultTableModel tableModel;
	private DefaultTableModel rowCollection; // Rows will come from here

	// output
	private TableDataset result;

	public CreateTableResult() {
	}

	@Override
	protected void wrappedExecute(IProgressMonitor monitor) throws ScriptExecutionException {
		try {
			result = new TableDataset();
			
			// A non-empty rowCollection wins over tableModel. If both are null or empty, no model
			// is set on the result.
			if (rowCollection != null && rowCollection.getRowCount() > 0) {
				result.setTableModel(rowCollection);
			} else if (tableModel != null && tableModel.getRowCount() > 0) {
				result.setTableModel(tableModel);
			}

			result.setFriendlyName(resultName != null ? resultName : "TableResult");
			// There is no fallback here, so an unset typeId stays null on the result.
			result.setTypeId(typeId);
			
			// The id is created fresh on every run, replacing any earlier one on this result.
			result.setDataId(new DatasetId());
			// The key is built from the friendly name, so the name must be set first, and it
			// defaults to "TableResult".
			String key = DatasetId.generateSemiUniqueKey(result.getFriendlyName());
			result.getDataId().setKey(key);

			// The dataset is published under resultKey, so resultKey must be set before execution.
			environment.addEntry(resultKey, result, true, false);
		} catch (EnvironmentAccessException e) {
			throw new ScriptExecutionException("Failed to create result dataset", e);
		}
	}

	/**
	 * @return the result
	 */
	public TableDataset getResult() {
		return result;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(TableDataset result) {
		this.result = result;
	}

	/**
	 * @return the resultKey
	 */
	public String getResultKey() {
		return resultKey;
	}

	/**
	 * @param resultKey
	 *            the resultKey to set
	 */
	public void setResultKey(String resultKey) {
		this.resultKey = resultKey;
	}

	/**
	 * @return the typeId
	 */
	public String getTypeId() {
		return typeId;
	}

	/**
	 * @param typeId
	 *            the typeId to set
	 */
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * @return the resultName
	 */
	public String getResultName() {
		return resultName;
	}

	/**
	 * @param resultName
	 *            the resultName to set
	 */
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	/**
	 * @return the tableModel
	 */
	public DefaultTableModel getTableModel() {
		return tableModel;
	}

	/**
	 * @param tableModel
	 *            the tableModel to set
	 */
	public void setTableModel(DefaultTableModel tableModel) {
		this.tableModel = tableModel;
	}

	/**
	 * @return the rowCollection
	 */
	public DefaultTableModel getRowCollection() {
		return rowCollection;
	}

	/**
	 * @param rowCollection the rowCollection to set
	 */
	public void setRowCollection(DefaultTableModel rowCollection) {
		this.rowCollection = rowCollection;
	}
}
