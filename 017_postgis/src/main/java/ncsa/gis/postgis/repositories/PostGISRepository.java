/*
 * Reads PostGIS tables as datasets through a GeoTools DataStore that initializeConnection builds,
 * together with a location prefix. Until a connection succeeds, the repository stays disabled and
 * the listing methods return nothing. Nothing is cached: each listing or lookup asks the store for
 * its table names again and rebuilds the properties of each table through createProperties.
 * retrieveDataset finds the properties by location and wraps the table's feature source in a
 * FeatureDataset. Every write or file method throws.
 */
package ncsa.gis.postgis.repositories;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.Repository;
import ncsa.gis.SchemaProvider;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.postgis.utils.JdbcUtils;
import ncsa.gis.postgis.utils.PostGISUtils;
import ncsa.gis.repositories.BaseRepository;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;
import org.geotools.data.postgis.PostgisDataStoreFactory;
import org.geotools.feature.GeometryAttributeType;

/**
 * A repository over the tables of a PostGIS database (connection parameters "host", "database",
 * "user" and "passwd"; "port" 5432 unless given). Each table with a geometry column of a kind that
 * has an anonymous schema (points, lines, polygons and their multi forms) is a dataset, whose
 * location is postgis://host:port/database/table. The repository only reads.
 */
public class PostGISRepository extends BaseRepository
{
	private final Logger logger = Logger.getLogger(this.getClass());

	public static final String REPO_TYPE_ID = "postgis";

	public static final String DATA_FORMAT = "postgis";

	private static final String DEFAULT_PORT = "5432";

	/**
	 * Null until a connection succeeds, and reset to null at the start of each
	 * initializeConnection.
	 */
	private DataStore dataStore;

	private String locationPrefix;

	/**
	 * Connects when the server answers; otherwise the repository stays disabled.
	 */
	@Override
	public boolean initializeConnection(Map<String, String> connectionParams)
	{
		// After the base class has the parameters, the state is reset, so a failed reconnect
		// leaves the repository disabled with no old store.
		super.initializeConnection(connectionParams);
		dataStore = null;
		disabled = true;
		if (connectionParams == null) {
			return false;
		}
		// The copy keeps the added dbtype and port out of the caller's map.
		Map connectionMap = new HashMap(connectionParams);
		connectionMap.put(PostgisDataStoreFactory.DBTYPE.key, "postgis");
		if (connectionMap.get(PostgisDataStoreFactory.PORT.key) == null) {
			connectionMap.put(PostgisDataStoreFactory.PORT.key, DEFAULT_PORT);
		}
		// Checked before any store is made; on failure the repository stays disabled.
		if (!JdbcUtils.checkConnection(connectionMap)) {
			logger.warn("PostGIS repository " + getFriendlyName() + " can not reach its database");
			return false;
		}
		try {
			dataStore = PostGISUtils.createDataStore(DATA_FORMAT, connectionMap);
		} catch (DatasetCreationException e) {
			logger.error("Could not connect PostGIS repository " + getFriendlyName(), e);
			return false;
		}
		locationPrefix = "postgis://" + connectionMap.get(PostgisDataStoreFactory.HOST.key) + ":"
			+ connectionMap.get(PostgisDataStoreFactory.PORT.key) + "/"
			+ connectionMap.get(PostgisDataStoreFactory.DATABASE.key) + "/";
		// Reached only after the store was created and the prefix set.
		disabled = false;
		return true;
	}

	public Map<String, Boolean> getRepositoryInputParamNames()
	{
		// A LinkedHashMap keeps the order host, user, passwd, database; host and database map to
		// true, user and password to false, and port is absent and falls back to 5432.
		Map<String, Boolean> map = new LinkedHashMap<String, Boolean>();
		map.put(PostgisDataStoreFactory.HOST.key, true);
		map.put(PostgisDataStoreFactory.USER.key, false);
		map.put(PostgisDataStoreFactory.PASSWD.key, false);
		map.put(PostgisDataStoreFactory.DATABASE.key, true);
		return map;
	}

	public List<DatasetProperties> listAllDatasetProperties()
	{
		List<DatasetProperties> list = new LinkedList<DatasetProperties>();
		// Returns the empty list without touching the store.
		if (isDisabled()) {
			return list;
		}
		try {
			String[] tables = dataStore.getTypeNames();
			for (int i = 0; i < tables.length; i++) {
				DatasetProperties properties;
				try {
					properties = createProperties(tables[i]);
				} catch (IOException e) {
					// A table that cannot be read is logged and skipped; the other tables are
					// still listed.
					logger.error("Could not read table " + tables[i] + " of " + getFriendlyName(), e);
					continue;
				}
				// Null comes back for tables without a geometry column or with a geometry type
				// that has no schema.
				if (properties != null) {
					list.add(properties);
				}
			}
		} catch (IOException e) {
			// If the table names cannot be read, the list returned is empty.
			logger.error("Could not list the tables of " + getFriendlyName(), e);
		}
		return list;
	}

	/**
	 * The properties of the table's dataset; null when its geometry has no schema.
	 */
	private GISDatasetProperties createProperties(String table) throws IOException
	{
		GeometryAttributeType geometry = dataStore.getSchema(table).getDefaultGeometry();
		if (geometry == null) {
			return null;
		}
		// For a MultiPolygon binding the simple name "MultiPolygon" is kept for setGeometryType,
		// while its upper-case form "MULTIPOLYGON" is mapped to a schema.
		String geometryType = geometry.getBinding().getSimpleName();
		String typeId = PostGISUtils.postgisGeomToGeomSchema(geometryType.toUpperCase());
		if (typeId == null) {
			return null;
		}
		GISDatasetProperties properties = new GISDatasetProperties();
		properties.setName(table);
		properties.setTypeId(typeId);
		// as for properties made from a dataset: the schema's version (DatasetProperties.equals compares it)
		try {
			// If the schema lookup fails, the error is logged and the version stays unset, but the
			// properties are still returned.
			properties.setVersion(SchemaProvider.getSchemaDescriptor(typeId).getVersion());
		} catch (SchemaCreationException e) {
			logger.error("No schema " + typeId, e);
		}
		properties.setDataFormat(DATA_FORMAT);
		properties.setGeometryType(geometryType);
		properties.setFeatureTypeName(table);
		properties.setDatasetUniqueId(new DatasetId(locationPrefix + table, null));
		properties.setRepository(this);
		return properties;
	}

	public List<DatasetProperties> listDatasetPropertiesForType(String typeId)
	{
		List<DatasetProperties> list = new LinkedList<DatasetProperties>();
		for (DatasetProperties properties : listAllDatasetProperties()) {
			// Every listed type id is non-null, so a null argument matches nothing.
			if (properties.getTypeId().equals(typeId)) {
				list.add(properties);
			}
		}
		return list;
	}

	public List<String> listDatasetTypes()
	{
		List<String> types = new LinkedList<String>();
		for (DatasetProperties properties : listAllDatasetProperties()) {
			// Type ids are kept in first-seen order, without duplicates.
			if (!types.contains(properties.getTypeId())) {
				types.add(properties.getTypeId());
			}
		}
		return types;
	}

	/**
	 * Datasets are found by their location.
	 */
	public DatasetProperties retrievePropertiesFor(DatasetId dataId)
	{
		// The prefix check rejects ids of another host, port or database without querying the
		// store.
		if (isDisabled() || dataId == null || dataId.getLocation() == null
			|| !dataId.getLocation().startsWith(locationPrefix)) {
			return null;
		}
		// Each lookup lists and rebuilds every table before comparing locations.
		for (DatasetProperties properties : listAllDatasetProperties()) {
			if (dataId.getLocation().equals(properties.getDatasetUniqueId().getLocation())) {
				return properties;
			}
		}
		return null;
	}

	public boolean hasDataset(DatasetId dataId)
	{
		return retrievePropertiesFor(dataId) != null;
	}

	/**
	 * A feature dataset reading the table, styled after its schema or geometry.
	 */
	public Dataset retrieveDataset(DatasetId dataId, IProgressMonitor progressMonitor, Scenario localScenario)
		throws DatasetCreationException
	{
		// The listing only holds GISDatasetProperties made by createProperties, so the cast holds.
		GISDatasetProperties properties = (GISDatasetProperties) retrievePropertiesFor(dataId);
		if (properties == null) {
			throw new DatasetCreationException("Repository " + getFriendlyName() + " has no dataset " + dataId);
		}
		try {
			FeatureDataset dataset = new FeatureDataset();
			// The table name serves as the feature type name.
			dataset.setFeatureSource(dataStore.getFeatureSource(properties.getFeatureTypeName()));
			dataset.setFriendlyName(properties.getName());
			dataset.setFeatureGeometryType(properties.getGeometryType());
			dataset.setDataId(properties.getDatasetUniqueId());
			dataset.setTypeId(properties.getTypeId());
			// The style is made last, once the type id and geometry type it follows are set on the
			// dataset.
			dataset.setStyle(StyleProvider.createStyle(dataset));
			return dataset;
		} catch (IOException e) {
			throw new DatasetCreationException("Could not read table " + properties.getName(), e);
		}
	}

	public boolean isWritable()
	{
		return false;
	}

	public boolean deleteDataset(DatasetProperties dataId)
	{
		return false;
	}

	public boolean isSameRepository(Repository otherRepository)
	{
		// Two repositories are the same when host, port and database match, whatever the user; one
		// that never connected matches none.
		return otherRepository instanceof PostGISRepository && locationPrefix != null
			&& locationPrefix.equals(((PostGISRepository) otherRepository).locationPrefix);
	}

	// -------------------------------------------------------------------
	// The repository only reads: nothing is ingested and it keeps no files.
	// -------------------------------------------------------------------

	private DataIngestException readOnly()
	{
		// The exception is built here and thrown by each write method.
		return new DataIngestException("The PostGIS repository " + getFriendlyName() + " only reads");
	}

	public DatasetId ingest(DatasetProperties datasetProperties, DataStore dataSource, List<URI> xmlData)
		throws DataIngestException
	{
		throw readOnly();
	}

	public DatasetId ingest(DatasetProperties datasetProperties, DataStore dataSource, List<URI> xmlData,
		IProgressMonitor monitor) throws DataIngestException
	{
		throw readOnly();
	}

	public DatasetId ingest(DatasetProperties datasetProperties, Dataset dataset, IProgressMonitor monitor)
		throws DataIngestException
	{
		throw readOnly();
	}

	public File getWritableFileForIngestion(URI filePath) throws DataIngestException
	{
		throw readOnly();
	}

	public void ingestWritableFile(File writableFile, URI originalFile) throws DataIngestException
	{
		throw readOnly();
	}

	public void ingestConvertedWritableExtraFiles(URI originalFile) throws DataIngestException
	{
		throw readOnly();
	}

	public void moveToConvertedDir(DatasetProperties datasetProperties, URI originalFile) throws DataIngestException
	{
		throw readOnly();
	}

	public URI getRemoteURIFromStoredOriginal(DatasetProperties properties, URI originalUri)
		throws URISyntaxException
	{
		// These URI methods fail with URISyntaxException, the only checked exception their
		// signatures allow, using the given value as its input.
		throw new URISyntaxException(originalUri.toString(), "The PostGIS repository keeps no files");
	}

	public URI getRemoteDatasetURI(DatasetProperties properties, String datasetType, String folder)
		throws URISyntaxException
	{
		throw new URISyntaxException(properties.getName(), "The PostGIS repository keeps no files");
	}

	public URI getRemoteDatasetURI(String repositoryUri, String folder, String filename) throws URISyntaxException
	{
		throw new URISyntaxException(repositoryUri, "The PostGIS repository keeps no files");
	}

	public File getDatasetReadableFile(URI fileURI) throws DatasetCreationException
	{
		// Every file lookup fails, since no table is backed by a file.
		throw new DatasetCreationException("The PostGIS repository keeps no files: " + fileURI);
	}
}
