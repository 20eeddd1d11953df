package ncsa.gis.repositories;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.Messages;
import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.factories.DatasetFactory;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetCacheException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.FactoryUtils;
import ncsa.gis.util.MiscUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.PathUtils;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;

/**
 * A repository in a folder on this machine (the "Location" connection parameter). Each dataset has
 * a key, its properties file properties/&lt;key&gt;.mvz and its folder datasets/&lt;key&gt;, which
 * holds the files it was ingested from in original/ and its stored form in converted/. A dataset's
 * location is the file URI of its folder. Files are written in place, so the writable file for a
 * URI is the file itself.
 */
public class LocalRepository extends BaseRepository
{
	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String PARAM_LOCATION = "Location";
	public static final String PROPS_DIR = "properties";
	public static final String DATA_DIR = "datasets";
	public static final String TAG_ORIGINAL = "original";
	public static final String TAG_CONVERTED = "converted";
	public static final String PROPS_EXTENSION = ".mvz";

	private File baseDirectory;

	/**
	 * Creates the repository's folders when they are missing. Without a location the repository
	 * stays disabled.
	 */
	@Override
	public boolean initializeConnection(Map<String, String> connectionParams)
	{
		super.initializeConnection(connectionParams);
		String location = connectionParams == null ? null : connectionParams.get(PARAM_LOCATION);
		if (location == null) {
			disabled = true;
			return false;
		}
		baseDirectory = new File(location).getAbsoluteFile();
		getPropertiesDirectory().mkdirs();
		getDatasetsDirectory().mkdirs();
		disabled = !getPropertiesDirectory().isDirectory() || !getDatasetsDirectory().isDirectory();
		return !disabled;
	}

	public File getBaseDirectory()
	{
		return baseDirectory;
	}

	private File getPropertiesDirectory()
	{
		return new File(baseDirectory, PROPS_DIR);
	}

	private File getDatasetsDirectory()
	{
		return new File(baseDirectory, DATA_DIR);
	}

	private File getPropertiesFile(String key)
	{
		return new File(getPropertiesDirectory(), key + PROPS_EXTENSION);
	}

	public Map<String, Boolean> getRepositoryInputParamNames()
	{
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		map.put(PARAM_LOCATION, true);
		return map;
	}

	// -------------------------------------------------------------------
	// Listing and finding datasets
	// -------------------------------------------------------------------

	public List<DatasetProperties> listAllDatasetProperties()
	{
		List<DatasetProperties> list = new LinkedList<DatasetProperties>();
		if (isDisabled()) {
			return list;
		}
		File[] files = getPropertiesDirectory().listFiles();
		if (files == null) {
			return list;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.getName().endsWith(PROPS_EXTENSION)) {
				DatasetProperties properties = readProperties(file);
				if (properties != null) {
					list.add(properties);
				}
			}
		}
		return list;
	}

	/**
	 * The type may be a schema's full id or its simple type.
	 */
	public List<DatasetProperties> listDatasetPropertiesForType(String type)
	{
		String fullId = SchemaProvider.getFullIdByType(type);
		List<DatasetProperties> list = new LinkedList<DatasetProperties>();
		for (DatasetProperties properties : listAllDatasetProperties()) {
			if (type.equals(properties.getTypeId()) || fullId.equals(properties.getTypeId())) {
				list.add(properties);
			}
		}
		return list;
	}

	public List<String> listDatasetTypes()
	{
		List<String> types = new LinkedList<String>();
		for (DatasetProperties properties : listAllDatasetProperties()) {
			if (properties.getTypeId() != null && !types.contains(properties.getTypeId())) {
				types.add(properties.getTypeId());
			}
		}
		return types;
	}

	/**
	 * Reads a properties file with the factory of its data format, bound to this repository; null
	 * when it can not be read.
	 */
	private DatasetProperties readProperties(File file)
	{
		DatasetProperties plain = new DatasetProperties(file);
		try {
			DatasetFactory factory = getFactory(plain.getDataFormat());
			InputStream in = new FileInputStream(file);
			try {
				return factory.createDatasetProperties(in);
			} finally {
				in.close();
			}
		} catch (UnknownExtensionException e) {
			logger.error("No dataset factory for " + file, e);
		} catch (DatasetCreationException e) {
			logger.error("Could not read " + file, e);
		} catch (IOException e) {
			logger.error("Could not read " + file, e);
		}
		return null;
	}

	/**
	 * Finds a dataset like DatasetId.equals does: by its key, which is the name of its properties
	 * file (a dataset's location ends with its key), and else by the recipe that made it.
	 */
	public DatasetProperties retrievePropertiesFor(DatasetId id)
	{
		if (id == null || isDisabled()) {
			return null;
		}
		String key = id.getKey();
		if ((key == null || key.length() == 0) && id.getLocation() != null && isOwnLocation(id.getLocation())) {
			key = PathUtils.getName(URI.create(id.getLocation()));
		}
		if (key != null && key.length() > 0 && getPropertiesFile(key).isFile()) {
			return readProperties(getPropertiesFile(key));
		}
		Recipe recipe = id.getRecipe();
		if (recipe != null) {
			for (DatasetProperties properties : listAllDatasetProperties()) {
				DatasetId storedId = properties.getDatasetUniqueId();
				if (storedId != null && storedId.getRecipe() != null && recipe.equals(storedId.getRecipe())) {
					return properties;
				}
			}
		}
		return null;
	}

	private boolean isOwnLocation(String location)
	{
		return location.startsWith(getDatasetsDirectory().toURI().toString());
	}

	public boolean hasDataset(DatasetId id)
	{
		return retrievePropertiesFor(id) != null;
	}

	public Dataset retrieveDataset(DatasetId dataId, IProgressMonitor monitor, Scenario scenario)
		throws DatasetCreationException
	{
		DatasetProperties properties = retrievePropertiesFor(dataId);
		if (properties == null) {
			throw new DatasetCreationException("Repository " + getFriendlyName() + " has no dataset " + dataId);
		}
		try {
			DatasetFactory factory = getFactory(properties.getDataFormat());
			Dataset dataset = factory.createDataset(properties, monitor);
			factory.initializeDataset(dataset);
			return dataset;
		} catch (UnknownExtensionException e) {
			throw new DatasetCreationException("No dataset factory for " + properties.getDataFormat(), e);
		}
	}

	/**
	 * @return the stored files of the dataset (its converted folder); empty when there are none.
	 */
	public File[] getDatasetFiles(DatasetId id)
	{
		DatasetProperties properties = retrievePropertiesFor(id);
		if (properties == null) {
			return new File[0];
		}
		File[] files = new File(new File(URI.create(properties.getDatasetUniqueId().getLocation())), TAG_CONVERTED)
			.listFiles();
		return files == null ? new File[0] : files;
	}

	// -------------------------------------------------------------------
	// Ingesting
	// -------------------------------------------------------------------

	/**
	 * Copies the files into the new dataset's original folder, has the format's factory store the
	 * dataset from them (or from the data store), then writes its properties.
	 */
	public DatasetId ingest(DatasetProperties properties, DataStore dataStore, List<URI> files,
		IProgressMonitor monitor) throws DataIngestException
	{
		if (monitor == null) {
			monitor = new FakeProgressMonitor();
		}
		monitor.beginTask(Messages.getString("LocalRepository.ingesting"), 3); //$NON-NLS-1$
		DatasetId id = createDatasetId(properties);
		properties.setDatasetUniqueId(id);
		List<URI> stored = new LinkedList<URI>();
		try {
			File originalDir = new File(new File(URI.create(id.getLocation())), TAG_ORIGINAL);
			for (URI file : files) {
				File copy = new File(originalDir, PathUtils.getName(file));
				MiscUtils.copyFile(file, copy);
				stored.add(copy.toURI());
			}
		} catch (IOException e) {
			throw new DataIngestException("Could not copy the dataset's files", e);
		}
		monitor.worked(1);
		DatasetFactory factory = getIngestFactory(properties.getDataFormat());
		factory.ingestDataset(properties, dataStore, stored);
		monitor.worked(1);
		storeProperties(properties);
		monitor.worked(1);
		monitor.done();
		listenerList.fireChanged(this);
		return id;
	}

	public DatasetId ingest(DatasetProperties properties, DataStore dataStore, List<URI> files)
		throws DataIngestException
	{
		return ingest(properties, dataStore, files, null);
	}

	/**
	 * Stores a dataset. Without properties they are made from the dataset's schema. The dataset's
	 * key, if it has one, is kept; a dataset without an id gets the new one, and one whose id has
	 * no location (an analysis result known by its recipe) gets its location and key.
	 */
	public DatasetId ingest(DatasetProperties properties, Dataset dataset, IProgressMonitor monitor)
		throws DataIngestException
	{
		if (monitor == null) {
			monitor = new FakeProgressMonitor();
		}
		if (properties == null) {
			try {
				properties = DatasetUtils.createPropertiesFromDataset(dataset);
			} catch (DatasetCreationException e) {
				throw new DataIngestException("Could not describe dataset " + dataset.getFriendlyName(), e);
			}
		}
		DatasetId id = createDatasetId(properties);
		if (dataset.getDataId() == null) {
			dataset.setDataId(id);
		} else if (dataset.getDataId().getLocation() == null) {
			dataset.getDataId().setLocation(id.getLocation());
			dataset.getDataId().setKey(id.getKey());
		}
		id.setRecipe(dataset.getDataId().getRecipe());
		properties.setDatasetUniqueId(id);
		getIngestFactory(properties.getDataFormat()).ingestDataset(properties, dataset, monitor);
		storeProperties(properties);
		listenerList.fireChanged(this);
		return id;
	}

	/**
	 * The key is the dataset's own key when it has one, else made from its name.
	 */
	private DatasetId createDatasetId(DatasetProperties properties) throws DataIngestException
	{
		String key = DatasetId.generateSemiUniqueKey(properties.getName(), properties.getDatasetUniqueId());
		try {
			URI location = PathUtils.concatenate(getDatasetsDirectory().toURI(), key);
			File dir = new File(location);
			new File(dir, TAG_ORIGINAL).mkdirs();
			new File(dir, TAG_CONVERTED).mkdirs();
			return new DatasetId(location.toString(), key);
		} catch (URISyntaxException e) {
			throw new DataIngestException("Could not make a location for key " + key, e);
		}
	}

	private void storeProperties(DatasetProperties properties) throws DataIngestException
	{
		try {
			XmlUtils.serializeUserFacingBeanToFile(properties, getPropertiesFile(
				properties.getDatasetUniqueId().getKey()).getAbsolutePath());
		} catch (SerializationException e) {
			throw new DataIngestException("Could not store the properties of " + properties.getName(), e);
		}
	}

	private DatasetFactory getFactory(String dataFormat) throws UnknownExtensionException
	{
		DatasetFactory factory = FactoryUtils.getFactoryForDataFormat(dataFormat);
		factory.setRepository(this);
		return factory;
	}

	private DatasetFactory getIngestFactory(String dataFormat) throws DataIngestException
	{
		try {
			return getFactory(dataFormat);
		} catch (UnknownExtensionException e) {
			throw new DataIngestException("No dataset factory for " + dataFormat, e);
		}
	}

	/**
	 * Stores a copy of a dataset read from another repository, under the same key, unless this
	 * repository has it already.
	 */
	public void cacheRemoteDataset(Dataset remoteDataset, IProgressMonitor monitor) throws DatasetCacheException
	{
		if (hasDataset(remoteDataset.getDataId())) {
			return;
		}
		try {
			ingest(null, remoteDataset, monitor);
		} catch (DataIngestException e) {
			throw new DatasetCacheException("Could not cache " + remoteDataset.getFriendlyName(), e);
		}
	}

	// -------------------------------------------------------------------
	// Files
	// -------------------------------------------------------------------

	public File getWritableFileForIngestion(URI filePath) throws DataIngestException
	{
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		return file;
	}

	public void ingestWritableFile(File writableFile, URI originalFile) throws DataIngestException
	{
		File target = new File(originalFile);
		if (writableFile.getAbsoluteFile().equals(target.getAbsoluteFile())) {
			return;
		}
		try {
			target.getParentFile().mkdirs();
			MiscUtils.copyFile(writableFile, target);
		} catch (IOException e) {
			throw new DataIngestException("Could not store " + target, e);
		}
	}

	/**
	 * Nothing to do: the converted files were written in place.
	 */
	public void ingestConvertedWritableExtraFiles(URI originalFile) throws DataIngestException
	{
	}

	public void moveToConvertedDir(DatasetProperties properties, URI originalFile) throws DataIngestException
	{
		try {
			ingestWritableFile(new File(originalFile), getRemoteURIFromStoredOriginal(properties, originalFile));
		} catch (URISyntaxException e) {
			throw new DataIngestException("Could not find the converted folder of " + originalFile, e);
		}
	}

	/**
	 * The same file name in the dataset's converted folder instead of its original folder.
	 */
	public URI getRemoteURIFromStoredOriginal(DatasetProperties properties, URI originalUri)
		throws URISyntaxException
	{
		String path = originalUri.toString();
		int originalIndex = path.lastIndexOf("/" + TAG_ORIGINAL + "/");
		if (originalIndex < 0) {
			throw new URISyntaxException(path, "Not a stored original");
		}
		return new URI(path.substring(0, originalIndex) + "/" + TAG_CONVERTED
			+ path.substring(originalIndex + TAG_ORIGINAL.length() + 1));
	}

	public URI getRemoteDatasetURI(DatasetProperties properties, String fileName, String extension)
		throws URISyntaxException
	{
		return getRemoteDatasetURI(properties.getDatasetUniqueId().getLocation(), fileName, extension);
	}

	/**
	 * The file in the converted folder of the dataset at the location; spaces in the name become
	 * underscores.
	 */
	public URI getRemoteDatasetURI(String location, String fileName, String extension)
		throws URISyntaxException
	{
		URI converted = PathUtils.concatenate(new URI(location), TAG_CONVERTED);
		return PathUtils.concatenate(converted, (fileName + extension).replace(" ", "_"));
	}

	public File getDatasetReadableFile(URI fileURI) throws DatasetCreationException
	{
		if (!"file".equals(fileURI.getScheme())) {
			throw new DatasetCreationException("Not a local file: " + fileURI);
		}
		return new File(fileURI);
	}

	// -------------------------------------------------------------------
	// Managing the repository
	// -------------------------------------------------------------------

	public boolean deleteDataset(DatasetProperties properties)
	{
		DatasetId id = properties.getDatasetUniqueId();
		if (id == null || id.getKey() == null) {
			return false;
		}
		MiscUtils.deleteDir(new File(getDatasetsDirectory(), id.getKey()));
		boolean deleted = getPropertiesFile(id.getKey()).delete();
		listenerList.fireChanged(this);
		return deleted;
	}

	/**
	 * Deletes every dataset.
	 */
	public void clearRepository()
	{
		MiscUtils.deleteDirContents(getPropertiesDirectory());
		MiscUtils.deleteDirContents(getDatasetsDirectory());
		listenerList.fireChanged(this);
	}

	public boolean isSameRepository(Repository otherRepository)
	{
		if (!(otherRepository instanceof LocalRepository)) {
			return false;
		}
		File other = ((LocalRepository) otherRepository).getBaseDirectory();
		return baseDirectory != null && baseDirectory.equals(other);
	}
}
