/*
 * Exposes a remote store, reached through DSI handles addressed by URL strings, as a dataset
 * repository laid out under one base directory: properties/<type>/<key>.mvz holds serialized
 * dataset properties, and datasets/<type>/<key>/ holds original and converted subdirectories with
 * the data files. initializeConnection must run first, because it fixes the base directory,
 * credentials, root handles and local temp directory and clears the disabled flag; while disabled,
 * most public methods return empty results, false or null, or throw. Ingest builds a DatasetId,
 * uploads files, lets a format-specific DatasetFactory do the conversion, then writes the
 * properties file and notifies listeners. Retrieval derives the properties URL from an id's
 * location and rebuilds the dataset through the factory, falling back to a recipe search with a
 * one-entry cache. Remote files are mirrored into the temp directory under the same path before
 * local reads and writes.
 */
package ncsa.gis.repositories.sam.repositories;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.factories.DatasetFactory;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetCacheException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.InvalidDataIdException;
import ncsa.gis.exceptions.RepositoryCreationException;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.repositories.BaseRepository;
import ncsa.gis.repositories.sam.exceptions.SAMNavigationException;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.FactoryUtils;
import ncsa.gis.util.MiscUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.PathUtils;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;
import org.pelsano.cmcs.dsmgmt.dsi.DSI;
import org.pelsano.cmcs.dsmgmt.dsi.StatusException;

public class SamRepository extends BaseRepository {
	
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public final static String REPO_TYPE_ID = "SAMRepository";
	
	/**
	 * Names of the two subdirectories created inside each dataset directory;
	 * getRemoteURIFromStoredOriginal swaps one for the other in a path.
	 */
	public final static String TAG_CONVERTED = "converted";
	public final static String TAG_ORIGINAL = "original";
	
	/**
	 * The trailing slash matters because these are appended directly to baseDirectory by string
	 * concatenation in createRepoDSI and getPropertiesURL.
	 */
	public final static String PROPS_DIR = "properties/";
	public final static String DATA_DIR = "datasets/";
	/**
	 * Keys expected in the connection map; getRepositoryInputParamNames advertises the same three.
	 */
	public final static String PARAM_LOCATION = "location";
	public final static String PARAM_USERNAME = "username";
	public final static String PARAM_PASSWORD = "password";

	
	/**
	 * Always ends with "/" once initializeConnection has run, so appending PROPS_DIR or DATA_DIR
	 * yields a well-formed child path.
	 */
	private String baseDirectory;
	private Map<String, String> connectionInfo;
	/**
	 * Set only when the connection map has a username entry; newDSI uses these to decide whether
	 * to open authenticated handles.
	 */
	private String username;
	private String password;
	/**
	 * Local mirror root: a remote URI path such as /repo/properties/T/K.mvz is mapped to the same
	 * relative path beneath this directory.
	 */
	private File tempDir;
	/**
	 * Handles to the two root collections: the first is listed to discover types, and the URL of
	 * the second is the base for new dataset locations.
	 */
	private DSI propertiesDSI;
	private DSI datasetDSI;
	/**
	 * One-entry cache for findIdByRecipe, holding the id last matched by recipe, or null after a
	 * search that found nothing.
	 */
	private DatasetId lastFoundByRecipe;
	
	
	/**
	 * Steps run in order: normalize the location, then initRepository checks credentials and
	 * creates any missing directories, and only after that can createRepoDSI succeed for the two
	 * roots, since it fails on paths that do not exist. A location entry must be present. Any
	 * navigation, creation or status failure leaves the repository disabled and returns false
	 * instead of throwing.
	 */
	@Override
	public boolean initializeConnection(Map<String, String> connectionInfo) {
		this.connectionInfo = connectionInfo;
		String location = connectionInfo.get(PARAM_LOCATION);
		// For example, a location ending in ".../repo" becomes ".../repo/".
		if (!location.endsWith("/")) location = location + "/";
		baseDirectory = location;
		try {
			initRepository();
			propertiesDSI = createRepoDSI(PROPS_DIR);
			datasetDSI = createRepoDSI(DATA_DIR);
			tempDir = RepositoryManager.getInstance().getCacheTempDir();
			// mkdirs is attempted only when the directory is missing; failing to create it
			// disables the repository like any other init failure.
			if (!tempDir.exists() && !tempDir.mkdirs()) {
				throw new RepositoryCreationException(Messages.getString("SamRepository.ErrorMessage")); //$NON-NLS-1$
			}
			disabled = false;
			return true;
		} catch (SAMNavigationException e) {
			disabled = true;
			return false;
		} catch (RepositoryCreationException e) {
			disabled = true;
			return false;
		} catch (StatusException e) {
			disabled = true;
			return false;
		}
		
	}
	
	/**
	 * Opens properties/<fullType>, lists its children, and for each ".mvz" entry downloads a local
	 * copy and parses it twice: first as plain DatasetProperties just to read its data format,
	 * then with that format's factory to get the concrete properties object. A failure on one file
	 * is logged and that file is skipped, so the result holds only the files that parsed. A
	 * missing type directory yields an empty list.
	 */
	@Override
	public List<DatasetProperties> listDatasetPropertiesForType(String aType) {
		if (isDisabled()) return new ArrayList<DatasetProperties>();
		try{
			List<DatasetProperties> returnList = new LinkedList<DatasetProperties>();
			String type = SchemaProvider.getFullIdByType(aType);
			String dataType = PROPS_DIR + type;
			DSI lDsi;
			try {
				lDsi = createRepoDSI(dataType);
			} catch (SAMNavigationException e) {
				return returnList;
			}
			String[] children = lDsi.listCollection();
			if (children == null) return returnList;
			
			for (String child : children) {
				String extension = MiscUtils.getFileExtension(child);
				if (extension.equals("mvz")) {
					DatasetProperties dsProps;
					try {
						// A fresh handle for each child, because moveTo changes the handle's
						// position; reusing one would make each later move relative to the
						// previous child.
						DSI lDsiToChildDataSet = createRepoDSI(dataType);
						lDsiToChildDataSet.moveTo(child);
						String urlStringToChildDataSet = lDsiToChildDataSet.getURL();
						URL urlToChildDataSet = new URL(urlStringToChildDataSet);
						
						// For a non-file URI this mirrors the whole type directory into the temp
						// directory, downloading only entries not already cached there.
						File file = getDatasetReadableFile(urlToChildDataSet.toURI());
						DatasetProperties dsPropsTemp = new DatasetProperties(file);
						String dataFormat = dsPropsTemp.getDataFormat();
						DatasetFactory factory = FactoryUtils.getFactoryForDataFormat(dataFormat);
						factory.setRepository(this);
						FileInputStream fis = new FileInputStream(file);
						try {
							dsProps = factory.createDatasetProperties(fis);
						} finally {
							fis.close();
						}
						returnList.add(dsProps);
					} catch (MalformedURLException e) {
						logger.error(Messages.getString("SamRepository.FailedMessage"), e); //$NON-NLS-1$
					} catch (UnknownExtensionException e) {
						logger.error(Messages.getString("SamRepository.FailedMessage"), e); //$NON-NLS-1$
					} catch (DatasetCreationException e) {
						logger.error(Messages.getString("SamRepository.FailedMessage"), e); //$NON-NLS-1$
					} catch (URISyntaxException e) {
						logger.error(Messages.getString("SamRepository.FailedMessage"), e); //$NON-NLS-1$
					} catch (IOException e) {
						logger.error(Messages.getString("SamRepository.FailedMessage"), e); //$NON-NLS-1$
					}
				}
			}
			return returnList;
		}
		catch (StatusException e){
			logger.error(Messages.getString("SamRepository.ErrorMessage7"), e); //$NON-NLS-1$
			return new ArrayList<DatasetProperties>();
		} catch (SAMNavigationException e) {
			logger.error(Messages.getString("SamRepository.ErrorMessage8"), e); //$NON-NLS-1$
			return new ArrayList<DatasetProperties>();
		}
	}
	
	/**
	 * Concatenates the per-type lists in the order listDatasetTypes returns the types.
	 */
	@Override
	public List<DatasetProperties> listAllDatasetProperties() {
		if (isDisabled()) return new ArrayList<DatasetProperties>();
		List<DatasetProperties> list = new LinkedList<DatasetProperties>();
		for (String type : listDatasetTypes()) {
			list.addAll(listDatasetPropertiesForType(type));
		}
		return list;
	}
	
	/**
	 * Children of the properties root are type names; only those SchemaProvider recognizes are
	 * kept. A listing failure is logged, and an empty list is returned.
	 */
	@Override
	public List<String> listDatasetTypes() {
		if (isDisabled()) return new ArrayList<String>();
		List<String> list = new LinkedList<String>();
		try {
			String[] children = propertiesDSI.listCollection();
			if (children == null) return list;
			for (String child : children) {
				if (!SchemaProvider.schemaExists(child)) continue;
				list.add(child);
			}			
		} catch (StatusException e) {
			logger.error(Messages.getString("SamRepository.ErrorMessage10"), e); //$NON-NLS-1$
		}
		return list;
	}
	
	/**
	 * Tries to retrieve a dataset will the given id.  
	 * First checks to see if there is a properties object with that
	 * location.  If there is, it returns that dataset.  Otherwise
	 * it tries to recreate the dataset using the Recipe and the otherproperties
	 * in the given dataset id. 
	 */
	@Override
	public Dataset retrieveDataset(DatasetId dataId, IProgressMonitor monitor, Scenario scenario) 
	throws DatasetCreationException {
		// Loading by location succeeds only if the properties file derived from the id exists;
		// that result is also cached, and a cache failure is printed without failing the call. The
		// recipe fallback is not cached and returns null when no stored recipe matches.
		if (isDisabled()) throw new DatasetCreationException(Messages.getString("SamRepository.ErrorMessage11"));
		Dataset dataset = retrieveDatasetByLocation(dataId, monitor);
		if (dataset != null) {
			try {
				cacheDataset(dataset, monitor);
			} catch (DatasetCacheException e) {
				e.printStackTrace();
			}
			return dataset;
		} else {
			return retrieveDatasetByRecipe(dataId, monitor);
		}
	}
	
	
	/**
	 * Builds a fresh properties object from the dataset type's schema descriptor rather than using
	 * the caller's; from the passed properties only the feature type name is carried over, and
	 * only when both objects are GIS properties. The factory ingests first, and the properties
	 * file is written only after that returns, followed by a change notification.
	 */
	@Override
	public DatasetId ingest(DatasetProperties properties, Dataset dataset, IProgressMonitor monitor) throws DataIngestException {
		if (isDisabled()) throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage11"));
		try {
			SchemaDescriptor sd = SchemaProvider.getSchemaDescriptor(dataset.getTypeId());
			String aFormat = sd.getFormat();
			DatasetFactory factory = FactoryUtils.getFactoryForDataFormat(aFormat);
			DatasetProperties dsProperties = factory.createNewDatasetProperties();
			dsProperties.setDataFormat(aFormat);
			dsProperties.setName(dataset.getFriendlyName());
			dsProperties.setTypeId(dataset.getTypeId());
			dsProperties.setVersion(sd.getVersion());
			// Set before createDatasetId because that method feeds the current unique id into the
			// key generation.
			dsProperties.setDatasetUniqueId(dataset.getDataId());
			
			// if properties exist, set some properties to them
			if(properties != null && properties instanceof GISDatasetProperties && dsProperties instanceof GISDatasetProperties) {
				GISDatasetProperties propGIS = (GISDatasetProperties)properties;
				((GISDatasetProperties)dsProperties).setFeatureTypeName(propGIS.getFeatureTypeName());
			}
			
			DatasetId dsId = createDatasetId(dsProperties);
			// A dataset without an id adopts the new one, so the next line may copy the recipe
			// from dsId onto itself.
			if (dataset.getDataId() == null) dataset.setDataId(dsId);

			// move the recipe
			dsId.setRecipe(dataset.getDataId().getRecipe());
			
			// Replaces the dataset's old id with the new one so the stored properties point to the
			// repository location.
			dsProperties.setDatasetUniqueId(dsId);
			DatasetFactory dsFactory = FactoryUtils.getFactoryForDataFormat(dsProperties.getDataFormat());
			dsFactory.setRepository(this);
			dsFactory.ingestDataset(dsProperties, dataset, monitor);
			this.storeProperties(dsProperties);
			listenerList.fireChanged(this);
			return dsId;
		} catch (UnknownExtensionException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage9"), e); //$NON-NLS-1$
		} catch (SchemaCreationException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage9"), e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Ingest data sets into the repository.  Assumes they are already stored without shapefiles
	 * etc and that properties are accurate.
	 */
	@Override
	public DatasetId ingest(DatasetProperties properties, DataStore inDataStore, List<URI> originalFiles, IProgressMonitor monitor)
	throws DataIngestException {
		if (isDisabled()) throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage11"));
		if (monitor != null) {
			monitor.beginTask(Messages.getString("SamRepository.IngestingMessage"), 3); //$NON-NLS-1$
		}
		DatasetId datasetId = createDatasetId(properties);
		// The id must be attached before storeFiles and storeProperties, both of which read the
		// location key from these properties.
		properties.setDatasetUniqueId(datasetId);
		List<URI> originalFilesLoc = storeFiles(properties, originalFiles);
		incMonitor(monitor, 1);
		try {
			DatasetFactory dsFactory = FactoryUtils.getFactoryForDataFormat(properties.getDataFormat());
			dsFactory.setRepository(this);
			dsFactory.ingestDataset(properties, inDataStore, originalFilesLoc);
			incMonitor(monitor, 1);
		} catch (UnknownExtensionException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage9"), e); //$NON-NLS-1$
		} 
		storeProperties(properties);
		incMonitor(monitor, 1);
		if (monitor != null) {
			monitor.done();
		}
		listenerList.fireChanged(this);
		return datasetId;
	}
	
	/**
	 * Ingest data sets into the repository.  Assumes they are already stored without shapefiles
	 * etc and that properties are accurate.
	 */
	@Override
	public DatasetId ingest(DatasetProperties properties, DataStore inDataStore, List<java.net.URI> originalFiles) throws DataIngestException{
		// Same as the four-argument overload, without progress reporting.
		if (isDisabled()) throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage11"));
		return ingest(properties, inDataStore, originalFiles, null);
	}
	

	/**
	 * Computes the remote properties path (creating its directories), serializes the properties to
	 * the matching local path under the temp directory, then uploads that file. Every failure is
	 * wrapped in a DataIngestException.
	 */
	private void storeProperties(DatasetProperties properties)
			throws DataIngestException {
		try {
			URI path = getPropertiesFile(properties);
			File file = getWritableFileForIngestion(path);
			// store file locally
			XmlUtils.serializeUserFacingBeanToFile(properties, file.getAbsolutePath());
			// ship propsFile to the SAM server
			createAndPutFile(path.toString(), file);
		} catch (SerializationException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage16"), e); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage17"), e);
		} catch (SAMNavigationException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage18"), e);
		} catch (InvalidDataIdException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage19"), e);
		}
	}

	/**
	 * Creates properties/<type> on the remote side if missing as a side effect. For type "T" and
	 * location key "K" the result is <base>properties/T/K.mvz.
	 */
	private URI getPropertiesFile(DatasetProperties properties) 
	throws SAMNavigationException, InvalidDataIdException, URISyntaxException {
		URI path = new URI(baseDirectory);
		path = concatAndMakeSAMDir(path, PROPS_DIR);
		path = concatAndMakeSAMDir(path,properties.getTypeId());
		String filename = properties.getLocationKey() + ".mvz";
		path = concatenateURI(path, filename);
		return path;
	}
	
	/**
	 * Creates the dataset directories (with original and converted
	 * subdirectories) for the given properties and puts the input data
	 * files into the original directory of the repository.
	 * 
	 * @param properties
	 * @param files
	 * @return the repository locations of the stored files
	 * @throws DataIngestException
	 */
	private List<URI> storeFiles(DatasetProperties properties, List<URI> files) throws DataIngestException {
		// Each input file lands in datasets/<type>/<key>/original under its own file name; the
		// converted directory is created empty for later use. The returned list keeps the input
		// order.
		List<URI> list = new LinkedList<URI>();
		try {
			URI path = new URI(baseDirectory);
			path = concatAndMakeSAMDir(path, DATA_DIR);
			path = concatAndMakeSAMDir(path, properties.getTypeId());
			path = concatAndMakeSAMDir(path, properties.getLocationKey());
			URI originalDir = concatAndMakeSAMDir(path,TAG_ORIGINAL);
			concatAndMakeSAMDir(path, TAG_CONVERTED);
			for (URI fileToPut : files) {
				URI newFile = concatenateURI(originalDir, PathUtils.getName(fileToPut));
				DSI dsiFileToPut = this.newDSI(newFile.toString());
				dsiFileToPut.putDataSet(new File(fileToPut));
				list.add(newFile);
			}
			return list;
		} catch (StatusException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage20"), e); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage20"), e); //$NON-NLS-1$
		} catch (SAMNavigationException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage20"), e); //$NON-NLS-1$
		} catch (InvalidDataIdException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage20"), e); //$NON-NLS-1$
		}
		
	}


	/**
	 * The location is <datasets URL>/<type>/<semi-unique key>, and the key is generated from the
	 * friendly name and the current unique id. For type "T" and key "K" the location ends in
	 * datasets/T/K, the shape getPropertiesURL later parses back.
	 */
	private DatasetId createDatasetId(DatasetProperties props) throws DataIngestException {
		String friendlyName = props.getName();
		try {
			URI dsURL = new URI(datasetDSI.getURL());
			dsURL = concatenateURI(dsURL, props.getTypeId());
			String semiQK = DatasetId.generateSemiUniqueKey(friendlyName, props.getDatasetUniqueId());
			URI fullURL = concatenateURI(dsURL, semiQK);
			return new DatasetId(fullURL.toString(),semiQK);
		} catch (URISyntaxException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage21"), e);
		}
	}
	
	/**
	 * Insertion order is kept for display. The flag is true only for location, the one entry
	 * initializeConnection cannot proceed without.
	 */
	public Map<String, Boolean> getRepositoryInputParamNames() {
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		map.put(PARAM_LOCATION, true);
		map.put(PARAM_USERNAME, false);
		map.put(PARAM_PASSWORD, false);		
		return map;
	}

	/**
	 * The location check is one existence call; the recipe check may list and parse every
	 * properties file of the recipe's result type.
	 */
	@Override
	public boolean hasDataset(DatasetId id) {
		if (isDisabled()) return false;
		if (hasDatasetByLocation(id)) return true;
		return hasDatasetByRecipe(id);
	}

	/**
	 * A null id is logged and reported as absent; a null location or a status error also counts as
	 * absent.
	 */
	private boolean hasDatasetByLocation(DatasetId id) {
		if (isDisabled()) return false;
		if (id == null) {
			logger.error(Messages.getString("SamRepository.ErrorMessage22")); //$NON-NLS-1$
			return false;
		}
		if (id.getLocation() == null) return false;
		try {
			return newDSI(getPropertiesURL(id)).exists();
		} catch (StatusException e) {
			return false;
		}
	}

	private boolean hasDatasetByRecipe(DatasetId id) {
		if (isDisabled()) return false;
		DatasetId foundById = findIdByRecipe(id);
		if (foundById == null) {
			return false;
		}
		return true;
	}

	/**
	 * Maps a dataset location to its properties file: it takes the text after the last
	 * "/datasets/", keeps the first segment with its slash as the type, and appends the id's key.
	 * For example, a location ending in datasets/T/K gives startPath "T/K", typeIndex 1, typePath
	 * "T/", and the result <base>properties/T/K.mvz. If no slash follows the type, typePath
	 * becomes empty.
	 */
	private String getPropertiesURL(DatasetId id) {
		String PREFIX_TAG = "/" + DATA_DIR;
		if (id.getLocation() == null) {
			return ""; //$NON-NLS-1$
		}
		int startPathIndex = id.getLocation().lastIndexOf(PREFIX_TAG);
		if (startPathIndex == -1) {
			return ""; //$NON-NLS-1$
		}
		String startPath = id.getLocation().substring(startPathIndex + PREFIX_TAG.length());
		int typeIndex = startPath.indexOf("/");
		String typePath = startPath.substring(0, typeIndex + 1);
		// A segment starting with "http" means the location did not follow the base/datasets/type
		// layout; this is only logged, and the URL is still built.
		if (typePath.startsWith("http")) {
			logger.error("inconsistancy in base directory: " + baseDirectory + " -- id is: " + id.getLocation() + " -- " + typePath);
		}
		return baseDirectory + PROPS_DIR + typePath + id.getKey() + ".mvz";
	}

	/**
	 * Calls copy on the source handle with the path part of its converted counterpart, so the file
	 * under original is not removed here.
	 */
	public void moveToConvertedDir(DatasetProperties dsProps, URI origFile) throws DataIngestException {
		DSI newFile = newDSI(origFile.toString());
		try {
			URI location = getRemoteURIFromStoredOriginal(dsProps, origFile);
			// Assumes that everything happens in the original directory and is
			// then copied to the converted directory.
			newFile.copy(location.getPath());
		} catch (StatusException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage23")+ origFile.getPath(), e); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage24")+ origFile.getPath(), e);
		}
	}
	
	/**
	 * Replaces the last "/original" segment with "/converted". For ".../K/original/a.shp",
	 * originalIndex points at "/original", the tail starts 9 characters later at "/a.shp", and the
	 * result is ".../K/converted/a.shp". The path must contain "/original".
	 */
	public URI getRemoteURIFromStoredOriginal(DatasetProperties dsProps,
			URI origFile) throws URISyntaxException {
		String curPath = origFile.toString();
		int originalIndex = curPath.lastIndexOf("/" + SamRepository.TAG_ORIGINAL);
		String briefPath = curPath.substring(0, originalIndex);
		briefPath += "/" + SamRepository.TAG_CONVERTED + curPath.substring(originalIndex + SamRepository.TAG_ORIGINAL.length() + 1);
		return new URI(briefPath);
	}
	
	/**
	 * The extension must include its dot. For name "my map" and ext ".shp" the result is
	 * <location>/converted/my_map.shp, because spaces become underscores.
	 */
	public URI getRemoteDatasetURI(DatasetProperties dsProps, String fileName, String ext) throws URISyntaxException {
		String rawURI = dsProps.getDatasetUniqueId().getLocation();
		URI remoteDatasetURI = new URI(rawURI);
		remoteDatasetURI = concatenateURI(remoteDatasetURI, "converted");
		fileName += ext;
		fileName = fileName.replace(" ", "_");
		remoteDatasetURI = concatenateURI(remoteDatasetURI, fileName);
		return remoteDatasetURI;
	}
	
	/**
	 * Gives access to the remote dataset URI without needing
	 * the DatasetProperties.
	 * 
	 * @param rawURI
	 * @param fileName
	 * @param ext
	 * @return
	 * @throws URISyntaxException
	 */
	public URI getRemoteDatasetURI(String rawURI, String fileName, String ext) throws URISyntaxException {
		URI remoteDatasetURI = new URI(rawURI);
		remoteDatasetURI = concatenateURI(remoteDatasetURI, "converted");
		fileName += ext;
		fileName = fileName.replace(" ", "_");
		remoteDatasetURI = concatenateURI(remoteDatasetURI, fileName);
		return remoteDatasetURI;
	}

	/**
	 * A file: URI is used in place. Otherwise the whole parent collection is mirrored under
	 * tempDir at the same path, and only entries missing locally are downloaded, so cached copies
	 * are never refreshed. Returns the local file whose name matches, or null when the listing has
	 * no such entry.
	 */
	public File getDatasetReadableFile(URI fileURI) throws DatasetCreationException {
		if (fileURI.getScheme().equals("file")) { //$NON-NLS-1$
			return new File(fileURI);
		}
		try {
			String name = PathUtils.getURIName(fileURI);
			URI datasetDir = PathUtils.getParent(fileURI);
			DSI dsi = newDSI(datasetDir.toString());
			String parentPath = datasetDir.getPath();
			URI destPathURI = concatenateURI(tempDir.toURI(), parentPath);
			File destFile = new File(destPathURI);
			destFile.mkdirs();
			String[] files = dsi.listCollection();
			File desired = null;
			// Every sibling is fetched as well, so files stored beside the requested one are
			// available next to it locally.
			for (String fN : files) {
				URI copiedFile = concatenateURI(datasetDir, fN);
				URI destNew = concatenateURI(destPathURI, fN);
				File destFileN = new File(destNew);
				// only bother getting the dataset if not local (in cache)
				if (!destFileN.exists()) {
					DSI dsiN = newDSI(copiedFile.toString());
					if (dsiN.exists()) {
						destFileN = dsiN.getDataSet(destFileN.getAbsolutePath());
					} else {
						// The local File is kept even when the remote entry is missing, so a
						// missing requested file is returned as a path that does not exist.
						logger.error("File does not exist: " + copiedFile.toString() ); //$NON-NLS-1$
					}
				}
				if (fN.equals(name)) {
					desired = destFileN;
				}
			}
			return desired;
		} catch (StatusException e) {
			logger.error(fileURI.toString(), e);
			throw new DatasetCreationException(Messages.getString("SamRepository.ErrorMessage25"), e); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			logger.error(fileURI.toString(), e);
			throw new DatasetCreationException(Messages.getString("SamRepository.ErrorMessage25"), e);
		}
		
	}
	
	/**
	 * Only the parent directories are created, not the file itself, so the caller can write it and
	 * later upload it with ingestWritableFile.
	 */
	public File getWritableFileForIngestion(URI fileURI) throws DataIngestException {
		// maps the remote path to a local file under the temp directory
		String filePath = fileURI.getPath();
		try {
			URI retURI = concatenateURI(tempDir.toURI(), filePath);
			File ret = new File(retURI);
			ret.getParentFile().mkdirs();
			return ret;
		} catch (URISyntaxException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage26"), e);
		}		
	}
	
	/**
	 * Uploads a local file to the given remote URI, creating the remote parent collection first if
	 * needed.
	 */
	public void ingestWritableFile(File writeMe, URI finalWrite) throws DataIngestException {
		createAndPutFile(finalWrite.toString(), writeMe);
	}
	
	/**
	 * Ensures the parent collection exists before the upload. If creating it fails, the method
	 * waits ten seconds and, if the parent still does not exist, tries once more; the second
	 * failure is thrown. With a null file only the directory is ensured.
	 */
	private void createAndPutFile(String uriString, File file) throws DataIngestException {
		DSI dsi;
		try {
			dsi = newDSI(uriString);
			dsi.moveTo("..");
			if (!dsi.exists()) {
				try{
					makeSAMDir(dsi.getURL());
				}catch(SAMNavigationException se){
					// wait and check once more before giving up
					logger.warn("Directory doesn't exist but failed to create.  Checking " +dsi.getURL()+" again...");
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
					}
					if(!dsi.exists()){					
						try{
							makeSAMDir(dsi.getURL());
						}catch(SAMNavigationException e){
							throw new DataIngestException(e);
						}
					}
				}
			}
			if (file != null) {
				newDSI(uriString).putDataSet(file);
			}
		} catch (StatusException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage27"), e); //$NON-NLS-1$
		}
		
	}

	/**
	 * Creates the collection named by the last segment of the URL, first recursing upward to
	 * create any missing ancestors. The recursion stops at the first ancestor that exists.
	 */
	private void makeSAMDir(String uriString) throws SAMNavigationException {
		try {
			URL url = new URL(uriString);
			String newLoc = PathUtils.getName(url.toURI());
			DSI dsi = newDSI(uriString);
			dsi.moveTo("..");
			if (!dsi.exists()) {
				makeSAMDir(dsi.getURL());
			}
			logger.fatal("Making collection: " + uriString);
			dsi.makeCollection(newLoc);
		} catch (StatusException e) {
			throw new SAMNavigationException("Failed to create directory: " + uriString, e); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			throw new SAMNavigationException("Failed to create directory: " + uriString, e);
		} catch (URISyntaxException e) {
			throw new SAMNavigationException("Failed to create directory: " + uriString, e);
		}
		
	}
	
	/**
	 * Uploads every file in the local mirror directory of originalLocation, including that file
	 * itself, to the same remote parent, keeping each file name. The first URI failure aborts the
	 * rest.
	 */
	public void ingestConvertedWritableExtraFiles(URI originalLocation) throws DataIngestException{
		File curF = getWritableFileForIngestion(originalLocation);
		File parentFile = curF.getParentFile();
		File[] list = parentFile.listFiles();
		URI parent;
		try {
			parent = PathUtils.getParent(originalLocation);
		} catch (URISyntaxException e) {
			throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage28"), e); //$NON-NLS-1$
		}
		for (File toIngest : list) {
			try {
				URI newLoc = concatenateURI(parent, toIngest.getName());
				logger.fatal("Ingesting: " + newLoc);
				ingestWritableFile(toIngest, newLoc);
			} catch (URISyntaxException e) {
				throw new DataIngestException(Messages.getString("SamRepository.ErrorMessage29"), e); //$NON-NLS-1$
			}
		}
	}
	
	private URI concatenateURI(URI parentPath, String loc) throws URISyntaxException{
		return PathUtils.concatenate(parentPath, loc);
	}
	
	
	/**
	 * Returns parent/loc, creating loc under the parent only when it is missing. Unlike makeSAMDir
	 * this is not recursive, so the parent must already exist.
	 */
	private URI concatAndMakeSAMDir(URI parentPath, String loc) throws SAMNavigationException{
		URI dirURI = null;
		try {
			dirURI = concatenateURI(parentPath, loc);
			if (!(newDSI(dirURI.toString()).exists())) {
				DSI lDsi = newDSI(parentPath.toString());
				lDsi.makeCollection(loc);
			}
			return dirURI;
		} catch (StatusException e) {
			throw new SAMNavigationException(Messages.getString("SamRepository.ErrorMessage30") + dirURI.toString(), e); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			throw new SAMNavigationException(Messages.getString("SamRepository.ErrorMessage30"), e);
		}
	}
	
	/**
	 * False without a username or when the username equals a configured message value; any other
	 * username counts as writable.
	 */
	@Override
	public boolean isWritable(){
		if(this.username == null) return false;
		if(this.username.equals(Messages.getString("SamRepository.80"))) return false; //$NON-NLS-1$
		return true;
	}
	
	/**
	 * Returns a new handle on each call, so navigation on one handle never affects another.
	 * Credentials are attached unless the username is null or equals a configured value.
	 */
	private DSI newDSI(String uriString){
		DSI dsi;
		if(this.username == null || this.username.equals(Messages.getString("SamRepository.81"))){ //$NON-NLS-1$
			dsi = new DSI(uriString);
		}else{
			dsi = new DSI(uriString, this.username, this.password);
		}
		return dsi;
	}
	
	private void incMonitor(IProgressMonitor monitor, int val) {
		if (monitor != null) {
			monitor.worked(val);
		}
	}

	/**
	 * Removes the dataset location first, then the properties file; getPropertiesFile may create
	 * missing properties directories on the way. Any failure returns false, possibly after the
	 * first removal has already happened, and listeners are notified only on full success.
	 */
	@Override
	public boolean deleteDataset(DatasetProperties dsProps) {
		if (!isWritable()) return false;
		try {
			newDSI(dsProps.getDatasetUniqueId().getLocation()).removeResource();
			newDSI(getPropertiesFile(dsProps).toString()).removeResource();
			listenerList.fireChanged(this);
			return true;
		} catch (InvalidDataIdException e) {
			return false;
		} catch (SAMNavigationException e) {
			return false;
		} catch (URISyntaxException e) {
			return false;
		} catch (StatusException e) {
			return false;
		}
	}
	
	/**
	 * Two repositories are equal when their whole connection-parameter maps are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (! (obj instanceof SamRepository)) return false;
		SamRepository casted = (SamRepository)obj;
		if (casted.getConnectionParameters().equals(this.getConnectionParameters())) {
			return true;
		}
		return false;
		
	}


	/**
	 * Builds the URL from the id and parses the remote stream directly as GISDatasetProperties,
	 * without a format factory; propURL only makes a malformed address fail early. Any failure is
	 * logged and returns null.
	 */
	@Override
	public DatasetProperties retrievePropertiesFor(DatasetId id) {
		if (isDisabled()) return null;
		String url = getPropertiesURL(id);
		try {
			URL propURL = new URL(url);
			InputStream fis = newDSI(url).getDataSetAsFIS();
			try {
				return new GISDatasetProperties(fis);
			} finally {
				fis.close();
			}
		} catch (MalformedURLException e) {
			logger.error(e);
			return null;
		} catch (StatusException e) {
			logger.error(e);
			return null;
		} catch (DocumentException e) {
			logger.error(e); //$NON-NLS-1$
			return null;
		} catch (IOException e) {
			logger.error(e); //$NON-NLS-1$
			return null;
		}
	}
	
	
	/**
	 * A non-empty username with a null or empty password fails the whole initialization. The base
	 * directory is created as a child of its parent URI when missing, then the properties and
	 * datasets roots are ensured beneath it.
	 */
	private void initRepository() throws RepositoryCreationException {
		if (connectionInfo.containsKey(PARAM_USERNAME)) {
			username = connectionInfo.get(PARAM_USERNAME);
			password = connectionInfo.get(PARAM_PASSWORD);
			if(!username.equals("") && (password == null || password.equals(""))) {
				logger.error(Messages.getString("SamRepository.ErrorMessage1")); //$NON-NLS-1$
				throw new RepositoryCreationException(Messages.getString("SamRepository.ErrorMessage2"));
			}
		}
		DSI local = newDSI(baseDirectory);
		URI uriLoc;
		try {
			uriLoc = new URI(baseDirectory);
			if (!local.exists()) {
				initDirectory(PathUtils.getParent(uriLoc), PathUtils.getName(uriLoc));
			}
			initDirectory(uriLoc, PROPS_DIR);
			initDirectory(uriLoc, DATA_DIR);
		} catch (StatusException e) {
			throw new RepositoryCreationException(e);
		} catch (URISyntaxException e) {
			throw new RepositoryCreationException(e);
		}
	}

	/**
	 * Probes the path relative to baseDirectory; only a navigation failure (path absent) leads to
	 * creating it under curLoc, while a status error fails at once.
	 */
	private void initDirectory(URI curLoc, String append)
			throws RepositoryCreationException {
		try {
			createRepoDSI(append);
		} catch (SAMNavigationException e) {
			try {
				concatAndMakeSAMDir(curLoc, append);
			} catch (SAMNavigationException e1) {
				throw new RepositoryCreationException(e1);
			}
		} catch (StatusException e) {
			throw new RepositoryCreationException(e);
		}
	}

	/**
	 * Returns a handle only for a path that exists, so a normal SAMNavigationException means
	 * "missing". If the existence check throws a status error, it checks once more before giving
	 * up.
	 */
	private DSI createRepoDSI(String typePath) throws SAMNavigationException, StatusException {
		String urlStr = null;
		if (connectionInfo.containsKey(PARAM_LOCATION)) {
			urlStr = baseDirectory + typePath;
		} else {
			logger.error(Messages.getString("SamRepository.ErrorMessage3")); //$NON-NLS-1$
			throw new SAMNavigationException("SAM repository must have a location URL for initialization");
		}
		DSI returnDSI = newDSI(urlStr);
		if (returnDSI == null) {
			throw new SAMNavigationException(Messages.getString("SamRepository.ErrorMessage4")); //$NON-NLS-1$
		}
		try {
			if (returnDSI.exists()) {
				return returnDSI;
			} else {
				throw new SAMNavigationException(Messages.getString("SamRepository.ErrorMessage5")); //$NON-NLS-1$
			}
		} catch (StatusException e) {
			if (returnDSI.exists()) return returnDSI;
			logger.warn(Messages.getString("SamRepository.ErrorMessage6") + urlStr, e); //$NON-NLS-1$
			throw new SAMNavigationException(Messages.getString("SamRepository.ErrorMessage5"));
		}

	}

	/**
	 * Returns null, not an exception, when no stored properties carry an equal recipe.
	 */
	private Dataset retrieveDatasetByRecipe(DatasetId id,
			IProgressMonitor monitor) throws DatasetCreationException {
		if (isDisabled()) throw new DatasetCreationException(Messages.getString("SamRepository.ErrorMessage11"));
		DatasetId foundById = findIdByRecipe(id);
		if (foundById != null) {
			return retrieveDatasetByLocation(foundById, monitor);
		} else {
			return null;
		}
	}

	/**
	 * A null recipe means nothing to search on. A hit in the one-entry cache avoids listing the
	 * type again. Otherwise every properties file of the recipe's result type is listed and the
	 * first equal recipe wins and becomes the cache entry. The cache is cleared before the search,
	 * so a miss leaves it empty.
	 */
	private DatasetId findIdByRecipe(DatasetId id) {
		if (isDisabled()) return null;
			// make sure we have a recipe to search on
			Recipe recipe = id.getRecipe();
			if (recipe == null) {
				return null;
			}
			// see if the last found was that found
			if (lastFoundByRecipe != null) {
				if (recipe.equals(lastFoundByRecipe.getRecipe())) {
					return lastFoundByRecipe;
				}
			}
			
			// find all the properties of the type and search for the recipe
			List<DatasetProperties> propList = listDatasetPropertiesForType(recipe.getResultType());
			lastFoundByRecipe = null;
			// make sure there are some results
			if (propList == null) return null;
			for (DatasetProperties prop : propList) {
				if (recipe.equals(prop.getDatasetUniqueId().getRecipe())) {
					lastFoundByRecipe = prop.getDatasetUniqueId();
					return lastFoundByRecipe;
				}
			}
			return null;
	}

	/**
	 * Reads the properties file twice from fresh streams: first as GIS properties to learn the
	 * data format, then with that format's factory to get the concrete type. Read or parse
	 * failures are logged and return null; a failure inside createDataset propagates.
	 */
	private Dataset retrieveDatasetByLocation(DatasetId id,
			IProgressMonitor monitor) throws DatasetCreationException {
		if (isDisabled()) throw new DatasetCreationException(Messages.getString("SamRepository.ErrorMessage11"));
		String url = getPropertiesURL(id);
		try {
			URL propURL = new URL(url);
			InputStream fisTemp = newDSI(url).getDataSetAsFIS();
			DatasetProperties propsTemp;
			try {
				propsTemp = new GISDatasetProperties(fisTemp);
			} finally {
				fisTemp.close();
			}
			String format = propsTemp.getDataFormat();
			DatasetFactory factory = FactoryUtils.getFactoryForDataFormat(format);
			factory.setRepository(this);
			InputStream fis = newDSI(url).getDataSetAsFIS();
			DatasetProperties props;
			try {
				props = factory.createDatasetProperties(fis);
			} finally {
				fis.close();
			}
			return createDataset(props, monitor);
		} catch (MalformedURLException e) {
			logger.error(Messages.getString("SamRepository.ErrorMessage12"), e); //$NON-NLS-1$
		} catch (StatusException e) {
			logger.error(Messages.getString("SamRepository.ErrorMessage12"), e); //$NON-NLS-1$
		} catch (DocumentException e) {
			logger.error(Messages.getString("SamRepository.ErrorMessage12"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(Messages.getString("SamRepository.ErrorMessage12"), e); //$NON-NLS-1$
		} catch (UnknownExtensionException e) {
			logger.error(Messages.getString("SamRepository.ErrorMessage13"), e); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * The factory must be given this repository before createDataset; initializeDataset runs on
	 * the new dataset before it is returned.
	 */
	private Dataset createDataset(DatasetProperties props, IProgressMonitor monitor) throws DatasetCreationException {
		if (isDisabled()) throw new DatasetCreationException(Messages.getString("SamRepository.ErrorMessage14"));
		try {
			DatasetFactory factory = FactoryUtils.getFactoryForDataFormat(props.getDataFormat());
			factory.setRepository(this);
			Dataset ds = factory.createDataset(props, monitor);
			factory.initializeDataset(ds);
			return ds;
		} catch (UnknownExtensionException e) {
			throw new DatasetCreationException(Messages.getString("SamRepository.ErrorMessage15") + props.getDataFormat(), e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Compares only the location entries, ignoring case, while equals compares the whole parameter
	 * map.
	 */
	public boolean isSameRepository(Repository repo) {
		if(repo instanceof SamRepository){
			return repo.getConnectionParameters().get("location").equalsIgnoreCase(this.connectionParameters.get("location"));
		} else {
			return false; 
		}
	}

}
