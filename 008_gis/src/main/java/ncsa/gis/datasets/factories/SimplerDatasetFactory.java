/*
 * Base for dataset factories whose data spans several files in one directory. Subclasses name the
 * primary file and read or write the whole directory. createDataset resolves the primary file's
 * repository URI, reads its parent directory and copies id, type, name and metadata from the
 * properties onto the result. Ingestion resolves a writable primary file, has the subclass write
 * into its directory, then asks the ingestor to take in the extra files for that URI.
 */
package ncsa.gis.datasets.factories;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.Messages;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.util.MiscUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;

/**
 * SimplerDatasetFactory is a much simplified DatasetFactory.
 *  It allows the dataset to use multiple files, for example a shapefile,
 *  rather than one file for one dataset.
 *
 */
public abstract class SimplerDatasetFactory extends AbstractDatasetFactory {

	/**
	 * The primary file name is split into base name and extension to build the repository URI.
	 * Only the readable file's parent directory reaches the subclass, so sibling files are read
	 * together. A URI syntax error becomes a DatasetCreationException.
	 */
	public Dataset createDataset(DatasetProperties properties,
			IProgressMonitor monitor) throws DatasetCreationException {
		try {
			String resourceName = getPrimaryFileName(properties);
			String extension = MiscUtils.getFileExtension(resourceName);
			String baseName = MiscUtils.stripFileExtension(resourceName);
	        URI datasetURI;
			datasetURI = repository.getRemoteDatasetURI(properties, baseName, extension);
			File primaryFile = repository.getDatasetReadableFile(datasetURI);
			AbstractDataset dataset = readDatasetFromFilesInDir(primaryFile.getParentFile(), properties);
			dataset.setTypeId(properties.getTypeId());
			dataset.setDataId(properties.getDatasetUniqueId());
			dataset.setFriendlyName(properties.getName());
			dataset.setMetadata(properties.getMetadata());
			return dataset;
		} catch (URISyntaxException e) {
			throw new DatasetCreationException(Messages.getString("ScenarioDatasetFactory.1"), e); //$NON-NLS-1$
		}
	}
	

	protected abstract AbstractDataset readDatasetFromFilesInDir(File primaryFile, DatasetProperties properties);

	protected abstract String getPrimaryFileName(DatasetProperties properties);

	protected abstract void writeDatasetToFiles(Dataset dataset, File datasetDir, DatasetProperties properties) throws DataIngestException;

	
	/**
	 * Throws DataIngestException unless the repository also implements DatasetIngestor.
	 */
	private DatasetIngestor getIngestor() throws DataIngestException {
		 if (!(repository instanceof DatasetIngestor)) {
			 throw new DataIngestException(Messages.getString("ScenarioDatasetFactory.10")); //$NON-NLS-1$
		 }
		 return (DatasetIngestor) repository;	
	}

	/**
	 * Only the first URI in datasetFiles is used, and an empty list throws
	 * IndexOutOfBoundsException. Ingestion runs with a FakeProgressMonitor because no monitor is
	 * supplied.
	 */
	public void ingestDataset(DatasetProperties properties, DataStore dataStore,
			List<URI> datasetFiles) throws DataIngestException {
		 /* primaryFile may be a directory or a file in the directory */
		 File primaryFile = new File(datasetFiles.get(0));
		 if (!primaryFile.isDirectory()) {
			primaryFile = primaryFile.getParentFile(); //if a file, get the parent dir of the file.
		 }
		 AbstractDataset dataset = readDatasetFromFilesInDir(primaryFile, properties);
		IProgressMonitor progressMonitor = new FakeProgressMonitor();
		ingestDataset(properties, dataset, progressMonitor);
	}

	public void ingestDataset(DatasetProperties properties, Dataset dataset, IProgressMonitor monitor) throws DataIngestException {
		try {
			DatasetIngestor ingestor = getIngestor();
			String resourceName = getPrimaryFileName(properties);
			String extension = MiscUtils.getFileExtension(resourceName);
			String baseName = MiscUtils.stripFileExtension(resourceName);
	        URI datasetURI;
			datasetURI = repository.getRemoteDatasetURI(properties, baseName, extension);
			File primaryFile = ingestor.getWritableFileForIngestion(datasetURI);
			File datasetDir = primaryFile.getParentFile();
			writeDatasetToFiles(dataset, datasetDir, properties);
			// Called only after the subclass has written every file into the directory, so all
			// files written for the dataset exist at this point.
			ingestor.ingestConvertedWritableExtraFiles(datasetURI);
		} catch (URISyntaxException e) {
			throw new DataIngestException(Messages.getString("ScenarioDatasetFactory.12"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Multi-file datasets add no derived properties after conversion, so this does nothing.
	 */
	public void prepareInitializedProperties(DatasetProperties properties, DataStore converted, IProgressMonitor monitor) {
	}

}
