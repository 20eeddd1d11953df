package ncsa.gis.datasets.tablemodels;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.metadata.Metadata;

/**
 * Serves a table dataset's model. Field order follows column order, and nativeToRow() uses a
 * content-keyed cache.
 */
public class TableDataModel implements ITableDataModel
{
	// The dataset we're using to read the general table data from
	protected TableDataset dataset;

	// Cache for use by nativeToRow()
	protected Map<Map<String, Object>, Integer> mapCache = new HashMap<Map<String, Object>, Integer>();
	protected boolean cacheFilled = false;

	public TableDataModel(TableDataset dataset)
	{
		this.dataset = dataset;
	}

	/**
	 * The copy shares the same mapCache instance, so rows cached through either model are seen by
	 * both.
	 */
	public TableDataModel(TableDataModel tm)
	{
		this.dataset = tm.dataset;
		this.cacheFilled = tm.cacheFilled;
		this.mapCache = tm.mapCache;
	}

	public List<String> getNumericFieldIds()
	{
		return this.getFields(true);
	}

	public List<String> getFieldIds()
	{
		return this.getFields(false);
	}

	/**
	 * A column's type is judged from row 0 alone. An empty string there counts as numeric.
	 */
	protected List<String> getFields(boolean numericOnly)
	{
		DefaultTableModel model = dataset.getTableModel();

		List<String> list = new LinkedList<String>();
		int cols = model.getColumnCount();

		for(int c = 0; c < cols; c++)
		{
			try
			{
				// Grab the first row value from each column to determine if the column is numeric or not
				Object first = model.getRowCount() > 0 ? model.getValueAt(0, c) : null;
				String val = first == null ? "" : first.toString();
				if(numericOnly && !val.equals(""))
					Double.parseDouble(val);
				list.add(model.getColumnName(c));
			}
			catch(NumberFormatException e)
			{
				// Column is not numeric
			}
		}

		return list;
	}

	public Map<String, Object> getRow(int row)
	{
		List<String> ids = this.getFieldIds();
		DefaultTableModel model = dataset.getTableModel();

		Map<String, Object> map = new HashMap<String, Object>();

		int col = 0;
		for(String field : ids)
		{
			// Relies on getFieldIds() listing every column in model order, so position equals
			// column index.
			map.put(field, model.getValueAt(row, col));
			col++;
		}

		return map;
	}

	/**
	 * Maps compare by content, so two rows with identical values share one key and the later row
	 * wins.
	 */
	public Object getRowNative(int row)
	{
		// Get the attributable map
		Map<String, Object> map = this.getRow(row);

		// To support nativeToRow
		mapCache.put(map, row);

		// Return it as an object
		return map;
	}

	public Object getValue(int row, int column)
	{
		return dataset.getTableModel().getValueAt(row, column);
	}

	public Object getValue(int row, String field)
	{
		// This builds a map with all the row's values and then
		// returns just the single value.
		Map<String, Object> map = this.getRow(row);

		// Now return just the value of the field this method cared about
		return map.get(field);
	}

	public int getRowCount()
	{
		// Just use the row count from the model, so the current value
		// is always returned.
		return dataset.getTableModel().getRowCount();
	}

	public String getFriendlyName()
	{
		return dataset.getFriendlyName();
	}

	public Metadata getMetadata()
	{
		return dataset.getMetadata();
	}

	public Dataset getSourceDataset()
	{
		return dataset;
	}

	/**
	 * The cache is filled only once. Later rows are found only after getRowNative() has been
	 * called for them.
	 */
	public int nativeToRow(Object obj)
	{
		this.fillMapCache();

		if(!(obj instanceof Map))
			return -1;

		Integer index = mapCache.get(obj);
		if(index != null)
			return index.intValue();

		return -1;
	}

	private void fillMapCache()
	{
		if(cacheFilled)
			return;
		// Set before the loop, since getRowNative() already writes into mapCache.
		cacheFilled = true;

		int rows = this.getRowCount();
		for(int i = 0; i < rows; i++)
			this.getRowNative(i);
	}

	/**
	 * Always 0, whatever max is.
	 */
	public int getRowCountEstimate(int max)
	{
		// No estimate is provided for the tabular dataset model.
		return 0;
	}

	public ITableDataModel getClone()
	{
		return new TableDataModel(this);
	}

	public int getHighlightLevel(int row, int col)
	{
		return 0;
	}

}
