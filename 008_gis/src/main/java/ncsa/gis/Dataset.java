package ncsa.gis;

import ncsa.gis.metadata.Metadata;
import ncsa.gis.types.DatasetId;

/**
 * A dataset with a settable id and name. Its type id names the dataset type, while getDataFormat()
 * names a representation that several type ids can share.
 */
public interface Dataset
{
	public DatasetId getDataId();
	
	/**
	 * This replaces the identifier under which repositories look the dataset up, for example
	 * through Repository.hasDataset.
	 */
	public void setDataId(DatasetId uniqueId);
	
	public String getFriendlyName();
	
	public void setFriendlyName(String friendlyName);
	
	/**
	 * Change the name of the dataset locally only. This should be implemented using setFriendlyName() in most
	 * cases, but it is useful to get the original name which comes from the underlying dataset as a safeguard from
	 * setting a name to one already used.
	 * 
	 * @param friendlyName
	 */
	public void renameLocally(String friendlyName);
	
	/**
	 * Get original name which is provide by the underlying dataset - not necessarily the user-defined name which
	 * was given the first time a dataset with this name is imported. This allows for checking for name duplication
	 * which would otherwise be difficult.
	 * 
	 * @return
	 */
	public String getOriginalFriendlyName();
	
	/**
	 * Several type ids can map to the single format returned by getDataFormat().
	 */
	public String getTypeId();
	
	public Metadata getMetadata();
	
	public void setMetadata(Metadata newMetadata);
	
	/**
	 * <p>Returns the dataset format, or in other words, how the data is represented. Datasets of various types
	 * can share a single format. For example point datasets, line datasets and polygon datasets can all share a
	 * single shapefile format. Other formats are image or table. This method allows for the groups of dataset
	 * types which share a format to be operated on as a group.</p>
	 * 
	 * @return The dataset format identifier
	 */
	public String getDataFormat();
}
