package ncsa.gis;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p> A repository is the data layer of the GIS framework. It can contain any number of
 * different datasets which are available, but are not necessarily part of a scenario.
 * Each repository has a type, which is provided by the ncsa.gis.repositoryTypes
 * extension point.</p>
 *
 */
public interface Repository extends Member
{
	/**
	 * getRepositoryType and setRepositoryType hold a type id contributed through this extension
	 * point.
	 */
	public static final String EXT_PT = "ncsa.gis.repositoryTypes";
	
	/**
	 * Returns properties for every dataset held, of any type. listDatasetPropertiesForType narrows
	 * this to one type id.
	 */
	public List<DatasetProperties> listAllDatasetProperties();
	
	public List<DatasetProperties> listDatasetPropertiesForType(String typeId);
	
	/**
	 * The strings returned here are type ids that can be passed to listDatasetPropertiesForType.
	 */
	public List<String> listDatasetTypes();
	
	/**
	 * Returns only the properties for the id. retrieveDataset is the call that fetches the dataset
	 * and needs a progress monitor and a scenario.
	 */
	public DatasetProperties retrievePropertiesFor(DatasetId dataId);
	
	/**
	 * <p> Fetches a dataset from a remote location.
	 * 
	 * @param dataId
	 * @param progressMonitor progress monitor for the operation
	 * @param localScenario	Scenario which will be used to generate a local URI object for the dataset
	 * @return
	 * @throws DatasetCreationException
	 */
	public Dataset retrieveDataset(DatasetId dataId, IProgressMonitor progressMonitor, Scenario localScenario)
			throws DatasetCreationException;
	
	/**
	 * Checks by identifier alone, so two datasets with equal ids count as the same dataset.
	 */
	public boolean hasDataset(DatasetId dataId);
	
	/**
	 * <p>Returns the user-defined name for the connection to this repository.</p>
	 * 
	 * @return 
	 */
	public String getFriendlyName();
	
	/**
	 * <p> Similar to getFriendlyName(), except that it sets the friendly name.</p>
	 */
	public void setFriendlyName(String friendlyName);
	
	/**
	 * <p> Initialize a repository with a set of parameters.
	 * 
	 * @param connectionParams
	 */
	public boolean initializeConnection(Map<String, String> connectionParams);
	
	/**
	 * <p> Returns the connection parameters which have been set or those returned from the repository
	 * interface implementation.
	 * 
	 * @return map of connection parameters
	 */
	public Map<String, String> getConnectionParameters();
	
	/**
	 * <p> Sets the connection parameters for the repository.
	 * @param connectionParameters
	 */
	public void setConnectionParameters(Map<String, String> connectionParameters);
	
	/**
	 * <p> Gets the string which identifies the type of repository implementation.
	 * 
	 * @return repository type identifier
	 */
	public String getRepositoryType();
	
	/**
	 * <p> Sets the current repository type.
	 * 
	 * @param repositoryType input string which identifies the repository type to use
	 */
	public void setRepositoryType(String repositoryType);
	
	/**
	 * <p> Returns the connection parameter names and whether each of them is a file/folder (true) or
	 * not (false).
	 * 
	 * @return a map of connection parameter names and if they are a file/folder
	 */
	public Map<String, Boolean> getRepositoryInputParamNames();
	
	/**
	 * <p>Gets the remote URI to a dataset based upon the original URI of the dataset.</p>
	 * 
	 * @param properties  DatasetProperties object for the dataset
	 * @param originalUri Original uri used when the dataset was imported
	 * @return  The remote URI to the stored copy of the original dataset
	 * @throws URISyntaxException  Could not parse invalid URI format
	 */
	public URI getRemoteURIFromStoredOriginal(DatasetProperties properties, URI originalUri)
			throws URISyntaxException;
	
	/**
	 * <p> Returns the remote URI to a dataset located in the normal repository directory.
	 * 
	 * @param properties dataset properties
	 * @param datasetType dataset type
	 * @param folder repository base folder
	 * @return remote URI for a dataset
	 */
	public URI getRemoteDatasetURI(DatasetProperties properties, String datasetType, String folder)
			throws URISyntaxException;
	
	/**
	 * <p> Returns the remote URI to a dataset located in the normal repository directory.
	 * 
	 * @param repositoryUri base repository URI
	 * @param folder repository base folder
	 * @param filename
	 * @return remote URI for a dataset
	 */
	public URI getRemoteDatasetURI(String repositoryUri, String folder, String filename)
			throws URISyntaxException;
	
	/**
	 * Requests a readable local file object for the given file URI.
	 * 
	 * @param fileURI  URI to original file
	 * @return  readable local file
	 * @throws DatasetCreationException
	 */
	public File getDatasetReadableFile(URI fileURI) throws DatasetCreationException;
	
	/**
	 * <p> Deletes a dataset from a repository.
	 * 
	 * @param dataId the datastore entry to delete
	 * @return if deletion was successful or not
	 */
	public boolean deleteDataset(DatasetProperties dataId);
	
	/**
	 * Returns whether this repository should not be used.
	 * 
	 * @return 
	 */
	public boolean isDisabled();
	
	/**
	 * This flag is only recorded here. Callers decide whether to skip the repository by checking
	 * isDisabled().
	 */
	public void setDisabled(boolean disabled);
	
	/**
	 * Reported independently of isDisabled, so an enabled repository can still report that it is
	 * not writable.
	 */
	public boolean isWritable();
	
	/**
	 * <p> Determines if one repository is the same repository as another.
	 * 
	 * @param otherRepository
	 * @return if the two repositories are the same or not
	 */
	public boolean isSameRepository(Repository otherRepository);
	
	/**
	 * <p> Determines whether a repository is unsynced.
	 * 
	 * @return whether this repository source is unsynced or not
	 */
	public boolean isUnsynced();
}
