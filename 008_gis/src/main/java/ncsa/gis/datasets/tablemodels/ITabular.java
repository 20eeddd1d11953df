package ncsa.gis.datasets.tablemodels;

import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.types.SelectedDatasetItems;

/**
 * Implemented by datasets that can present themselves as a table and be narrowed to a selection.
 */
public interface ITabular
{
	/**
	 * Gives the row and column view of this dataset.
	 */
	public ITableDataModel getTableDataModel();
	
	/**
	 * Return a new tabular dataset that represents a selection of this dataset. This
	 * new dataset can be thought of as a completely separate dataset from the original,
	 * for all purposes. So for example, the new dataset doesn't necessarily need to
	 * maintain any reference back to the original.
	 * @param selection This indicates the selected ranges. It is not guaranteed 
	 * that this argument is non-null. It's up to each tabular subclass to determine
	 * how to uniquely filter itself based upon the selection, or lack thereof 
	 * @return The new tabular dataset
	 */
	public ITabular newFromSelected(SelectedDatasetItems selection) throws DatasetCreationException;
}
