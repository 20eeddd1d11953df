package ncsa.gis.datasets.tablemodels;

import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.metadata.Metadata;

/**
 * A row-oriented view of a dataset, where rows and columns are addressed by index from 0.
 */
public interface ITableDataModel
{	
	public String getFriendlyName();
	
	/**
	 * Field names whose values are numeric. Implementations may return an empty list.
	 */
	public List<String> getNumericFieldIds();
	
	/**
	 * Get a list of the field names that are associated with the values in the columns.
	 * I.e. the order that the names come out is the order they will be associated with
	 * the columns.
	 * @return The field names
	 */
	public List<String> getFieldIds();

	/**
	 * Get a row, with the column names set to their values in the row
	 * @param row Row index
	 * @return A map of values
	 */
	public Map<String,Object> getRow(int row);

	/**
	 * Get a row as an object. This object is used as a lookup key for the data model, and
	 * its implementation is private to the dataset.
	 * @param row Row index
	 * @return An object representing the row
	 */
	public Object getRowNative(int row);

	/**
	 * Get the value for the given row and column. "column" refers to an index here rather than the
	 * column/field/attribute name
	 * @param row Row index
	 * @param column Column index
	 * @return The value
	 */
	public Object getValue(int row, int column);
	
	/**
	 * Get the value for the given row and column
	 * @param row Row index
	 * @param column String column (field) name
	 * @return The value
	 */
	public Object getValue(int row, String column);

	/**
	 * Attempt a quick estimate on the number of rows in the data.
	 * @param max Max number of rows to count. If the count reaches this
	 * number, it's assumed that the number reached the max, regardless of how
	 * many actual rows there are.
	 * @return Rows count or a guess of a rows count
	 */
	public int getRowCountEstimate(int max);

	/**
	 * Return the number of rows in this dataset
	 * @return Rows count
	 */
	public int getRowCount();

	/**
	 * Get the metadata for this dataset
	 */
	public Metadata getMetadata();

	/**
	 * Get the Dataset that is used for data
	 * @return The source dataset
	 */
	public Dataset getSourceDataset();

	/**
	 * Given a row presentation object that was the result of getRowNative(),
	 * return the numeric row index of that object
	 */
	public int nativeToRow(Object row);
	
	/**
	 * Returns a new model over the same source dataset. Whether caches are shared depends on the
	 * implementation.
	 */
	public ITableDataModel getClone();
	
	/**
	 * Every implementation shown returns 0.
	 */
	public int getHighlightLevel(int row, int column);

}
