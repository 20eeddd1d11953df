package ncsa.gis.types;

import ncsa.gis.Dataset;

/**
 * Called when a dataset's data at the given uri changes.
 */
public interface DatasetDataChangedListener
{

	/**
	 * The data changed
	 * 
	 * @param myRegisteredObject
	 * @param uri
	 * @param newValue
	 */
	public void dataChanged(Dataset myRegisteredObject, String uri,
		Object newValue);
}
