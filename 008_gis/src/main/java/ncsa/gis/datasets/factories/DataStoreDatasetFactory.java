package ncsa.gis.datasets.factories;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.GISConstants;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.exceptions.BadUnitException;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.FeatureCreationException;
import ncsa.gis.exceptions.InvalidUrlException;
import ncsa.gis.metadata.ColumnMetadata;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.metadata.MetadataFactory;
import ncsa.gis.metadata.TableMetadata;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.types.GISFeatureCollection;
import ncsa.gis.types.Mapping;
import ncsa.gis.units.UnitValue;
import ncsa.gis.util.DatasetUtils;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFactorySpi;
import org.geotools.data.FeatureStore;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.index.TreeException;

/**
 * Base of the factories whose datasets are feature datasets read through a GeoTools data store.
 * The data store is made by the ncsa.gis.dataStoreMappings extension whose tag is the data format
 * of the dataset, from the connection parameters the subclass builds. Ingested data is converted to
 * the target schema of the properties' mapping and stored in the repository as an indexed
 * shapefile.
 */
public abstract class DataStoreDatasetFactory extends AbstractDatasetFactory
{
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * @return the parameters that connect a data store to the stored dataset, or null when they can
	 *         not be built.
	 */
	public abstract Map buildConnectionMap(GISDatasetProperties properties);

	public Dataset createDataset(DatasetProperties properties, IProgressMonitor monitor)
		throws DatasetCreationException
	{
		if (!(properties instanceof GISDatasetProperties)) {
			throw new DatasetCreationException("Cannot create a DataStore-based dataset without GISDatasetProperties");
		}
		GISDatasetProperties gisProperties = (GISDatasetProperties) properties;
		Map connectionMap = buildConnectionMap(gisProperties);
		if (connectionMap == null) {
			throw new DatasetCreationException("Could not find the files of dataset " + properties.getName());
		}
		DataStore dataStore = createDataStore(properties.getDataFormat(), connectionMap);
		try {
			return createDataset(dataStore, gisProperties);
		} catch (IOException e) {
			throw new DatasetCreationException("Could not read dataset " + properties.getName(), e);
		}
	}

	/**
	 * A data store of a single type (a shapefile) gives that type; otherwise the feature type named
	 * by the properties is read.
	 */
	public Dataset createDataset(DataStore dataStore, GISDatasetProperties properties) throws IOException
	{
		String[] typeNames = dataStore.getTypeNames();
		String typeName = typeNames.length == 1 ? typeNames[0] : properties.getFeatureTypeName();
		FeatureDataset dataset = new FeatureDataset();
		dataset.setFeatureSource(dataStore.getFeatureSource(typeName));
		dataset.setFriendlyName(properties.getName());
		dataset.setFeatureGeometryType(properties.getGeometryType());
		dataset.setDataId(properties.getDatasetUniqueId());
		dataset.setTypeId(properties.getTypeId());
		if (properties.getMetadata() != null) {
			dataset.setMetadata(properties.getMetadata());
		}
		return dataset;
	}

	/**
	 * @param type the tag of the ncsa.gis.dataStoreMappings extension, for example "shapefile"
	 */
	protected DataStore createDataStore(String type, Map params) throws DatasetCreationException
	{
		try {
			DataStoreFactorySpi factory = (DataStoreFactorySpi) BaseDescriptorHelper.createNew(type,
				GISConstants.DATASTORE_EXT_PT);
			return factory.createDataStore((Map<String, Serializable>) params);
		} catch (UnknownExtensionException e) {
			throw new DatasetCreationException("No data store for " + type, e);
		} catch (IOException e) {
			throw new DatasetCreationException("Failed to create data store", e);
		}
	}

	/**
	 * An indexed shapefile data store on the file.
	 */
	protected DataStore createDataStore(URI dataURI) throws InvalidUrlException
	{
		try {
			return new IndexedShapefileDataStore(dataURI.toURL());
		} catch (MalformedURLException e) {
			throw new InvalidUrlException("Failed to create data store", e);
		}
	}

	/**
	 * Converts the features of the data store's type named by the properties (or its only type) to
	 * the target schema of the properties' mapping, converts their units to the schema's standard
	 * metadata, and stores them as the dataset's shapefile.
	 */
	public void ingestDataset(DatasetProperties properties, DataStore dataStore, List<URI> files)
		throws DataIngestException
	{
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("repository is not a DatasetIngestor");
		}
		if (!(properties instanceof GISDatasetProperties)) {
			throw new DataIngestException("properties must be GISDatasetProperties");
		}
		GISDatasetProperties gisProperties = (GISDatasetProperties) properties;
		AttributeMap mapping = gisProperties.getMapping();
		if (mapping == null || mapping.getTargetSchema() == null) {
			throw new DataIngestException("properties need a mapping to a target schema");
		}
		try {
			if (gisProperties.getFeatureTypeName() == null) {
				gisProperties.setFeatureTypeName(dataStore.getTypeNames()[0]);
			}
			FeatureType fromType = dataStore.getSchema(gisProperties.getFeatureTypeName());
			FeatureType toType = DatasetUtils.createFeatureType(mapping.getTargetSchema(), fromType, mapping);
			FeatureCollection converted = new GISFeatureCollection(properties.getName(), toType);
			FeatureCollection source = dataStore.getFeatureSource(gisProperties.getFeatureTypeName()).getFeatures();
			FeatureIterator features = source.features();
			try {
				while (features.hasNext()) {
					converted.add(convertFeature(features.next(), mapping, toType));
				}
			} finally {
				source.close(features);
			}

			Metadata standard = MetadataFactory.getStandardMetadataForSchema(properties.getTypeId());
			try {
				applyMetadataToFeatureCollection(properties.getMetadata(), standard, converted);
			} catch (IllegalStateException e) {
				throw new DataIngestException("Failed to convert units of dataset", e);
			}
			if (properties.getMetadata() == null) {
				properties.setMetadata(standard);
			} else {
				properties.getMetadata().applyMetadata(standard);
			}

			storeFeatures(gisProperties, converted);
		} catch (IOException e) {
			throw new DataIngestException("Failed to convert dataset", e);
		} catch (FeatureCreationException e) {
			throw new DataIngestException("Failed to convert dataset", e);
		} catch (IllegalAttributeException e) {
			throw new DataIngestException("Failed to convert dataset", e);
		} catch (InvalidUrlException e) {
			throw new DataIngestException("Failed to convert dataset", e);
		} catch (TreeException e) {
			throw new DataIngestException("Failed to index dataset", e);
		} catch (URISyntaxException e) {
			throw new DataIngestException("Failed to convert dataset", e);
		} catch (DatasetConversionException e) {
			throw new DataIngestException("Failed to convert dataset", e);
		}
	}

	/**
	 * Mapped attributes are copied from their source field, the others from the source field of the
	 * same name. A feature without a guid gets a new one.
	 */
	private Feature convertFeature(Feature feature, AttributeMap mapping, FeatureType toType)
		throws IllegalAttributeException
	{
		Feature converted = toType.create(new Object[toType.getAttributeCount()]);
		for (int i = 0; i < toType.getAttributeCount(); i++) {
			String name = toType.getAttributeType(i).getLocalName();
			Mapping map = mapping.findMapByTo(name);
			String from = map == null ? name : map.getFrom();
			if (feature.getFeatureType().find(from) >= 0) {
				converted.setAttribute(i, feature.getAttribute(from));
			}
		}
		int guid = toType.find(FeatureDataset.FEATURE_GUID);
		if (guid >= 0 && StringUtils.isBlank(ObjectUtils.toString(converted.getAttribute(guid)))) {
			converted.setAttribute(guid, UUID.randomUUID().toString());
		}
		return converted;
	}

	/**
	 * Writes the features to the dataset's shapefile, indexes it, and hands its files to the
	 * repository.
	 */
	private void storeFeatures(GISDatasetProperties properties, FeatureCollection features)
		throws IOException, InvalidUrlException, TreeException, URISyntaxException, DataIngestException,
		DatasetConversionException
	{
		URI uri = repository.getRemoteDatasetURI(properties, properties.getFeatureTypeName(), ".shp");
		File file = ((DatasetIngestor) repository).getWritableFileForIngestion(uri);
		file.getParentFile().mkdirs();
		IndexedShapefileDataStore store = (IndexedShapefileDataStore) createDataStore(file.toURI());
		store.createSchema(features.getSchema());
		properties.setConvertedFeatureTypeName(store.getTypeNames()[0]);
		FeatureStore featureStore = (FeatureStore) store.getFeatureSource(properties.getConvertedFeatureTypeName());
		Transaction transaction = featureStore.getTransaction();
		featureStore.addFeatures(features);
		transaction.commit();
		transaction.close();
		store.buildQuadTree(DatasetUtils.guessIndexMaxDepth(features.size()));
		copyFeatureStoreToRepository(properties);
	}

	/**
	 * Hands the files written beside the dataset's shapefile to the repository.
	 */
	protected void copyFeatureStoreToRepository(GISDatasetProperties properties) throws DataIngestException,
		DatasetConversionException
	{
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("repository is not a DatasetIngestor");
		}
		try {
			((DatasetIngestor) repository).ingestConvertedWritableExtraFiles(repository.getRemoteDatasetURI(
				properties, properties.getFeatureTypeName(), ".shp"));
		} catch (URISyntaxException e) {
			throw new DatasetConversionException("Could not copy feature store to repository", e);
		}
	}

	/**
	 * For each column of the target metadata whose unit differs from the unit the source metadata
	 * gives it, converts the column's values in the features from the source unit to the target
	 * unit. Nothing is converted unless both are table metadata.
	 * 
	 * @param source the metadata the features' values are in
	 * @param target the metadata to convert them to
	 */
	public void applyMetadataToFeatureCollection(Metadata source, Metadata target, FeatureCollection features)
	{
		if (!(source instanceof TableMetadata) || !(target instanceof TableMetadata)) {
			return;
		}
		TableMetadata sourceTable = (TableMetadata) source;
		Map<String, ColumnMetadata> targetColumns = ((TableMetadata) target).getColumnData();
		Set<String> columns = targetColumns.keySet();
		for (String column : columns) {
			ColumnMetadata sourceColumn = sourceTable.getDataForColumn(column);
			if (sourceColumn == null) {
				continue;
			}
			String fromUnit = sourceColumn.getUnit();
			String toUnit = targetColumns.get(column).getUnit();
			if (fromUnit == null || toUnit == null || fromUnit.equals(toUnit)) {
				continue;
			}
			FeatureIterator i = features.features();
			try {
				while (i.hasNext()) {
					Feature feature = i.next();
					Object value = feature.getAttribute(column);
					if (value == null) {
						continue;
					}
					try {
						UnitValue unitValue = new UnitValue(Double.parseDouble(value.toString()), fromUnit);
						unitValue.convertUnitTo(toUnit);
						feature.setAttribute(column, new Double(unitValue.getValue()));
						sourceColumn.setSigFigs(Math.min(sourceColumn.getSigFigs(), unitValue.getConversionSigFigs()));
					} catch (NumberFormatException e) {
						logger.warn("Could not convert units in column: " + column);
					}
				}
			} catch (BadUnitException e) {
				throw new IllegalStateException("Could not convert units in column: " + column, e);
			} catch (IllegalAttributeException e) {
				throw new IllegalStateException("Could not convert units in column: " + column, e);
			} finally {
				features.close(i);
			}
		}
	}
}
