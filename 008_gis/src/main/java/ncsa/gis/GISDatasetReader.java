package ncsa.gis;

import ncsa.gis.tasks.DatasetResultTask;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;

/**
 * <p>An extension which has the capability to read a structured dataset from an arbitrary format.</p>
 * 
 */
public interface GISDatasetReader
{
	/**
	 * <p>Returns a task producing a locally operable dataset covering the data in the provided dataset identifier.
	 * The dataset could be anywhere as long as it can be found by the reader.</p>
	 * 
	 * @param dataId The unique identifier for the dataset
	 * @param scenario Current scenario, so that the dataset can be found in the repo directory
	 * @return Task which returns a valid GIS dataset
	 */
	DatasetResultTask read(DatasetId dataId, Scenario scenario);
}
