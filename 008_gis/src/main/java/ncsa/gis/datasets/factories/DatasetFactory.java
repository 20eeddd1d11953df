package ncsa.gis.datasets.factories;

import java.io.InputStream;
import java.net.URI;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.repositories.LocalRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.data.DataStore;

/**
 * Reads, writes and exports the datasets of one data format for a repository. Factories are
 * contributed to the ncsa.gis.datasetFactories extension point, whose tag is the data format.
 */
public interface DatasetFactory
{
	/**
	 * The repository the factory reads from and ingests into.
	 */
	public void setRepository(Repository repository);

	/**
	 * @return new, empty properties of the class this format's datasets are described by.
	 */
	public DatasetProperties createNewDatasetProperties();

	/**
	 * Reads properties saved as XML; they are bound to the factory's repository.
	 */
	public DatasetProperties createDatasetProperties(InputStream in) throws DatasetCreationException;

	/**
	 * Reads the dataset the properties describe from the repository.
	 */
	public Dataset createDataset(DatasetProperties properties, IProgressMonitor monitor)
		throws DatasetCreationException;

	/**
	 * Sets up a dataset just read, for example its style.
	 */
	public void initializeDataset(Dataset dataset);

	/**
	 * Fills in properties that are found from the data before it is ingested.
	 */
	public void prepareInitializedProperties(DatasetProperties properties, DataStore dataStore,
		IProgressMonitor monitor);

	/**
	 * Stores, in this format, data brought in from outside: a data store, or the files stored as
	 * the dataset's originals.
	 */
	public void ingestDataset(DatasetProperties properties, DataStore dataStore, List<URI> files)
		throws DataIngestException;

	/**
	 * Stores a dataset in this format.
	 */
	public void ingestDataset(DatasetProperties properties, Dataset dataset, IProgressMonitor monitor)
		throws DataIngestException;

	/**
	 * The extension, without the dot, of the file that holds the dataset.
	 */
	public String getPrimaryFileExtension();

	/**
	 * Writes the dataset as files named fileName in the folder destDir.
	 */
	public void exportDataset(SubProgressMonitor monitor, LocalRepository repository, Dataset dataset,
		String destDir, String fileName, boolean option) throws DatasetConversionException;
}
