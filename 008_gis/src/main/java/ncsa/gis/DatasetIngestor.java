package ncsa.gis;

import java.io.File;
import java.net.URI;
import java.util.List;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.types.DatasetId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;

/**
 * Brings data into a repository and returns the id of the new dataset. All failures are reported
 * through DataIngestException. The three ingest overloads differ only in their source: a DataStore
 * with its XML metadata URIs, with or without a progress monitor, or an existing Dataset from
 * another repository. The writable-file methods form a sequence. First request a local file with
 * getWritableFileForIngestion. Write to it, then hand it back with ingestWritableFile under the
 * original URI; its name may differ from the original file. Files converted in the dataset
 * directory after that first request are added with ingestConvertedWritableExtraFiles.
 * moveToConvertedDir rewrites the properties to point at the converted copy.
 */
public interface DatasetIngestor
{
	/**
	 * <p> Pulls in data from a list of URIs. This involves creating a local copy of all data and 
	 * other dataset components, converting the data to shp format (if it was not provided in that
	 * format) and storing it.
	 * 
	 * @param datasetProperties properties for the ingested dataset
	 * @param dataSource DataStore containing the data to be ingested
	 * @param xmlData original XML metadata for the dataset
	 * @return datasetId for the newly created dataset
	 * @throws DataIngestException 
	 */
	public DatasetId ingest(DatasetProperties datasetProperties, DataStore dataSource, List<URI> xmlData)
			throws DataIngestException;
	
	/**
	 * <p> Does the same thing as does the method without a progress monitor, however a progress monitor
	 * is used to display progress and allow for a manual cancel of the import.
	 * 
	 * @param datasetProperties properties for the ingested dataset
	 * @param dataSource DataStore containing the data to be ingested
	 * @param xmlData original XML metadata for the dataset
	 * @param monitor progress monitor for the ingest operation
	 * @return datasetId for the newly created dataset
	 * @throws DataIngestException 
	 */
	public DatasetId ingest(DatasetProperties datasetProperties, DataStore dataSource, List<URI> xmlData,
			IProgressMonitor monitor) throws DataIngestException;
	
	/**
	 * <p> Does the same thing as does the method meant to pull data from a list of URIs, however it first
	 * converts an existing dataset from one repository to a format which can be used as a dataset on another
	 * repository.
	 * 
	 * @param datasetProperties properties for the ingested dataset
	 * @param dataset the dataset being imported
	 * @param monitor progress monitor for the ingest operation
	 * @return datasetId for the newly created dataset
	 * @throws DataIngestException 
	 */
	public DatasetId ingest(DatasetProperties datasetProperties, Dataset dataset, IProgressMonitor monitor)
			throws DataIngestException;
	
	/**
	 * Requests a local file object for the given file URI which can be written to.
	 * 
	 * @param filePath  URI to original file
	 * @return  File in the local Maeviz directory which can be written to and will be part of the ingest process
	 * @throws DataIngestException
	 */
	public File getWritableFileForIngestion(URI filePath) throws DataIngestException;
	
	/**
	 * Ingests a modified version of the original file. The writable file can be a different name from the original
	 * file as long as the original name is given.
	 * 
	 * @param writableFile
	 * @param originalFile
	 * @throws DataIngestException 
	 */
	public void ingestWritableFile(File writableFile, URI originalFile) throws DataIngestException;
	
	/**
	 * Adds an extra file to the list of files which will be imported with the original. This is used to add files
	 * which are converted from formats found in the dataset directory after the initial request for the writable
	 * file.
	 * 
	 * @param originalFile  URI file object for the file prior to conversion
	 * @throws DataIngestException
	 */
	public void ingestConvertedWritableExtraFiles(URI originalFile) throws DataIngestException;
	
	/**
	 * Updates the properties to have the converted file in the converted folder, then does the necessary copying.
	 * 
	 * @param datasetProperties properties to be updated with the new file location
	 * @param originalFile original file location to be replaced
	 * @throws DataIngestException
	 */
	public void moveToConvertedDir(DatasetProperties datasetProperties, URI originalFile) throws DataIngestException;
}
