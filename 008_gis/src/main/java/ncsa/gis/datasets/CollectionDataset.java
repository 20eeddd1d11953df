package ncsa.gis.datasets;

import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.exceptions.DatasetAdditionException;
import ncsa.gis.types.DatasetId;

/**
 * Interface for datasets which are made up of disparate datasets contained in
 * some sort of collection. Implementing classes have two requirements. There
 * should be one dataset that is considered "active" among the datasets in the
 * collection, and you can set different ones to be "active" at different
 * times. You must also maintain a list of properties (Maps) that correspond to
 * the datasets in this collection. Data changing event stuff.
 * 
 * 
 */
public interface CollectionDataset extends DataChangingDataset {

	// event constants
	public final static String COLLECTION_LAYER_CHANGED = "collection-layer-changed";

	/**
	 * @param dataId
	 */
	public void setActiveDataset(DatasetId dataId);

	/**
	 * @param index
	 */
	public void setActiveDataset(int index);

	/**
	 * @param dataset
	 */
	public void setActiveDataset(Dataset dataset);

	/**
	 * Number of datasets; valid indexes run from zero to one less than this.
	 */
	public int getSize();

	/**
	 * Return the entire collection of datasets.
	 */
	public Dataset[] getDatasets();

	/**
	 * Add a new dataset to this collection's list.
	 * 
	 * @param dataset
	 *            the dataset to add
	 * 
	 * @param dataProperties
	 *            the map of properties for the dataset
	 */
	public void addDataset(Dataset dataset, Map<String, String> dataProperties)
			throws DatasetAdditionException;

	/**
	 * Set the datasets. The datasets must match up with the properties at the
	 * same positions.
	 * */
	public void setDatasets(Dataset[] datasets, List<Map<String, String>> props)
			throws DatasetAdditionException;

	/**
	 * The index of the dataset which is currently active.
	 */
	public int getActiveDatasetIndex();

	/**
	 * Get the list of collection properties in order from first to last
	 */
	public List<Map<String, String>> getCollectionProperties();

}
