/*
 * Creates, ingests, styles and exports feature datasets stored as shapefiles in the inherited
 * repository. buildConnectionMap turns the repository's .shp location into a local file URL for
 * opening a data store. Ingestion first picks a feature type name and fills the
 * GISDatasetProperties with the geometry type and a name-to-itself attribute mapping taken from
 * the schema descriptor. storeDataset then copies the features into a new shapefile inside one
 * transaction, builds a quad-tree index, commits, and copies the result into the repository. When
 * the source was an in-memory CollectionDataStore, the dataset is switched to read from the new
 * shapefile.
 */
package ncsa.gis.datasets.factories;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.SchemaProvider;
import ncsa.gis.StyleProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RenderableDataset;
import ncsa.gis.datasets.exporthandlers.FeatureDatasetExportHandler;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.FeatureCreationException;
import ncsa.gis.exceptions.InvalidUrlException;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.exceptions.UnknownGeometryException;
import ncsa.gis.geometries.GeometryUtil;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AttributeMap;
import ncsa.gis.util.DatasetUtils;
import ncsa.gis.util.PropertyUtils;
import ncsa.tools.common.types.Property;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.data.DataSourceException;
import org.geotools.data.DataStore;
import org.geotools.data.FeatureSource;
import org.geotools.data.FeatureStore;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.data.collection.CollectionDataStore;
import org.geotools.data.shapefile.indexed.IndexedShapefileDataStore;
import org.geotools.feature.AttributeType;
import org.geotools.feature.AttributeTypeFactory;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureType;
import org.geotools.feature.FeatureTypes;
import org.geotools.feature.GeometryAttributeType;
import org.geotools.feature.IllegalAttributeException;
import org.geotools.feature.SchemaException;
import org.geotools.feature.SimpleFeature;
import org.geotools.index.TreeException;
import org.geotools.styling.Style;
import org.geotools.styling.StyleBuilder;

public class ShapefileDatasetFactory extends DataStoreDatasetFactory implements DatasetFactory {

    private final Logger logger = Logger.getLogger(this.getClass());

    /**
     * Builds the parameters for opening the dataset's shapefile: "url" is the readable local copy
     * of the repository's .shp file and spatial indexing is requested. Any of the three caught
     * failures is logged and null is returned instead of a map, so callers must handle null.
     */
    @Override
    public Map buildConnectionMap(GISDatasetProperties properties) {
        Map connectMap = new HashMap();
        try {
        	URI shpUri = repository.getRemoteDatasetURI(properties, properties.getFeatureTypeName(), ".shp");
			URL shapefileUrl = repository.getDatasetReadableFile(shpUri).toURI().toURL();
			connectMap.put("url", shapefileUrl);
	        connectMap.put("create spatial index", true);
			return connectMap;
		} catch (MalformedURLException e) {
			logger.error("could not parse url", e);
			return null;
		} catch (DatasetCreationException e) {
			logger.error("could not create dataset", e);
			return null;
		} catch (URISyntaxException e) {
			logger.error("could not parse uri", e);
			return null;
		}
    }

	public void ingestDataset(DatasetProperties properties, Dataset dataset,
			IProgressMonitor monitor) throws DataIngestException {
		FeatureDataset featureDataset = (FeatureDataset)dataset;
		String typename;
		try {
			// Defaults to the first type name of the source data store; a store with no types
			// fails here with an array index error rather than an IOException.
			typename = featureDataset.getFeatureSource().getDataStore().getTypeNames()[0];
			// A feature type name set in GISDatasetProperties overrides the store's first type
			// name; other property classes keep the default.
			if(properties instanceof GISDatasetProperties) {
				String controlFileFeatureType = ((GISDatasetProperties)properties).getFeatureTypeName();
				if(controlFileFeatureType != null)  {
					typename = controlFileFeatureType;
				}
			}
			ingestDataset(properties, dataset, monitor, typename);
		} catch (IOException e) {
			throw new DataIngestException("IO Exception reading datastore", e);
		}
	}
	
	/**
	 * Fails fast unless the repository can accept ingested files. properties must be
	 * GISDatasetProperties and dataset a FeatureDataset, or the casts throw ClassCastException,
	 * which is not converted to DataIngestException.
	 */
	public void ingestDataset(DatasetProperties properties, Dataset dataset,
			IProgressMonitor monitor, String typename) throws DataIngestException {
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("repository is not a DatasetIngestor");
		}
		DatasetIngestor ingestor = (DatasetIngestor) repository;
		try {
			FeatureDataset featureDataset = (FeatureDataset)dataset;
			GISDatasetProperties gisProperties = (GISDatasetProperties)properties;
			// Only fills the feature type name when it is unset, so a name given earlier is kept
			// and later used by storeDataset to look up the source schema.
			if(gisProperties.getFeatureTypeName() == null)
				gisProperties.setFeatureTypeName(featureDataset.getFeatureSource().getDataStore().getTypeNames()[0]);
			gisProperties.setGeometryType(featureDataset.getFeatureGeometryType());
			SchemaDescriptor schemaDescriptor = SchemaProvider.getSchemaDescriptor(dataset.getTypeId());
			AttributeMap attrMap = new AttributeMap();
			attrMap.setTargetSchema(schemaDescriptor);
			// Maps every attribute of the target schema to an attribute of the same name, so the
			// stored mapping is an identity mapping for that schema.
			for(AttributeType attrType : DatasetUtils.createFeatureType(schemaDescriptor).getAttributeTypes()) {
				attrMap.addMapping(attrType.getLocalName(), attrType.getLocalName());
			}
			gisProperties.setMapping(attrMap);
			URI uri = null;
			try {
            // The target file name comes from the typename argument, which may differ from the
            // feature type name stored in the properties.
            uri = repository.getRemoteDatasetURI(properties, typename, ".shp");
			} catch (URISyntaxException e) {
				throw new DataIngestException("URI syntax building remote dataset URI while ingesting", e);
			}
			File writableFile = ingestor.getWritableFileForIngestion(uri);
			storeDataset(gisProperties, featureDataset, writableFile, monitor);
		} catch (SchemaCreationException e) {
			logger.error("fail", e);
			throw new DataIngestException("Failed to convert while ingesting", e);
		} catch (FeatureCreationException e) {
			logger.error("fail", e);
			throw new DataIngestException("Failed to convert while ingesting", e);
		} catch (IOException e) {
			logger.error("fail", e);
			throw new DataIngestException("Failed to convert while ingesting", e);
		} catch (DatasetConversionException e) {
			logger.error("fail", e);
			throw new DataIngestException("Failed to convert while ingesting", e);
		}
	}

	public DatasetProperties createNewDatasetProperties() {
		return new GISDatasetProperties();
	}
	
    @Override
    public DatasetProperties createDatasetProperties(InputStream inputStream) throws DatasetCreationException {
        try {
            GISDatasetProperties props = new GISDatasetProperties(inputStream);
            props.setRepository(repository);
            return props;
        } catch (DocumentException e) {
            throw new DatasetCreationException(e);
        }
    }

	/**
	 * The dataset must be a RenderableDataset; its style is derived from the dataset itself by
	 * StyleProvider.
	 */
	public void initializeDataset(Dataset dataset) {
		RenderableDataset renderedDataset = (RenderableDataset)dataset;
		renderedDataset.setStyle(StyleProvider.createStyle(renderedDataset));
	}
	
	/*
	 * This will add metadata to the dataset describing the statistical
	 * and geographical distributions of the territories.
	 */
	public void prepareInitializedProperties(DatasetProperties properties,
			DataStore dataStore, IProgressMonitor monitor) {
		// Location tags are added when the "hasLocationTags" property exists and its value is
		// anything other than the exact string "false"; a missing property also skips tagging.
		Property hasLocationDataProperty =  PropertyUtils.findPropertyWithName("hasLocationTags", properties.getProperties());
		if(hasLocationDataProperty != null && !(hasLocationDataProperty.getValue().equals("false"))) {
			DatasetUtils.addLocationProperties((GISDatasetProperties)properties, dataStore, monitor);
		}
		else {
			logger.debug("Skipping location tagging");
		}
	}

	public String getPrimaryFileExtension() {
		return "shp";
	}

	/**
	 * Writes the dataset to destDir through FeatureDatasetExportHandler. The file name is passed
	 * through ensurePrimaryFileExtension first, and useFilter is handed on unchanged.
	 */
	public void exportDataset(SubProgressMonitor monitor,
			LocalRepository repository, Dataset dataset, String destDir,
			String destFileName, boolean useFilter)
			throws DatasetConversionException {
		FeatureDatasetExportHandler handler = new FeatureDatasetExportHandler();
		handler.setDataset((FeatureDataset)dataset);
		handler.setDestFile(new File(destDir, ensurePrimaryFileExtension(destFileName)));
		handler.setUseFilter(useFilter);
		handler.handle(monitor);
	}

	/**
	 * Copies the dataset's features into a new shapefile at writableFile and indexes it. The
	 * transaction is committed and closed in the finally block even after a failure or
	 * cancellation, so features written so far are kept. The repository copy happens only after a
	 * commit that succeeds, and commit or copy errors are thrown as a DataIngestException.
	 */
	private void storeDataset(GISDatasetProperties gisProperties, FeatureDataset dataset, File writableFile, IProgressMonitor monitor) throws DatasetConversionException, DataIngestException {
		FeatureStore indexedStoreIngestee;
		
		Transaction transaction = null;
		DataStore inDataStore = dataset.getFeatureSource().getDataStore();
		DataStore shapeFileOutDataStore = null;
		try {
			String inTypeName = gisProperties.getFeatureTypeName();
			// Creates the parent directories and an empty file up front, so the data store created
			// next points at an existing path.
			if (!writableFile.exists()) {
				writableFile.getParentFile().mkdirs();
				writableFile.createNewFile();
			}
			FeatureSource inFeatureSource = inDataStore.getFeatureSource(inTypeName);
			FeatureCollection features = dataset.getFeatures();
			shapeFileOutDataStore = createDataStore(writableFile.toURI());
			// The output schema is copied from the source type named in the properties, not from
			// the schema of dataset.getFeatures().
			shapeFileOutDataStore.createSchema(inFeatureSource.getSchema());
			// The output store is read back for its type name, and only the first name is used for
			// the converted type.
			gisProperties.setConvertedFeatureTypeName(shapeFileOutDataStore.getTypeNames()[0]);
				indexedStoreIngestee = (FeatureStore) shapeFileOutDataStore
				.getFeatureSource(gisProperties.getConvertedFeatureTypeName());
			transaction = indexedStoreIngestee.getTransaction();

			addFeatures(indexedStoreIngestee, features, monitor);
			// Returning here still runs the finally block, so a cancelled copy is committed and
			// copied to the repository. The index is not built, and the CollectionDataStore switch
			// after the try is skipped.
			if (monitor.isCanceled()) {
				return;
			}
			monitor.subTask("Computing dataset size...this could take a few minutes");
			// The feature count sizes the quad-tree: DatasetUtils.guessIndexMaxDepth turns it into
			// the maximum depth.
			int size = features.size();
			monitor.subTask("Creating spatial index...this could take a few minutes");
			((IndexedShapefileDataStore) shapeFileOutDataStore).buildQuadTree(DatasetUtils.guessIndexMaxDepth(size));
		} catch (IOException e) {
			throw new DatasetConversionException("Failed to convert dataset", e);
		} catch (InvalidUrlException e) {
			throw new DatasetConversionException("Failed to convert dataset", e);
		} catch (TreeException e) {
			throw new DatasetConversionException("Failed to convert dataset due to spatial indexing", e);
		} finally {
			try {
				if(transaction != null) {
					try {
						try {
							transaction.commit();
						} finally {
							// Close runs even when commit throws, and the repository copy below is
							// reached only when neither of them throws.
							transaction.close();
						}
						copyFeatureStoreToRepository(gisProperties);
					} catch (IOException e) {
						logger.error("could not write datastore", e);
						throw new DataIngestException("could not write datastore", e);
					}
				}
			} finally {
				// The output store is disposed on every path, including when the commit or copy
				// throws.
				if(shapeFileOutDataStore != null) {
					shapeFileOutDataStore.dispose();
				}
			}
		}
		
		// Only reached after a normal, uncancelled run. A dataset backed by an in-memory
		// collection is repointed at the new shapefile and the old store is disposed. Failures
		// here are only logged, so the dataset keeps its previous source.
		try {
			if(inDataStore instanceof CollectionDataStore && shapeFileOutDataStore != null) {
				Map connectionMap = new HashMap();
				connectionMap.put("url", writableFile.toURI().toURL().toString());
				DataStore shapefileDataStore = createDataStore("shapefile", connectionMap);
				dataset.setFeatureSource(shapefileDataStore.getFeatureSource(gisProperties.getFeatureTypeName()));
				inDataStore.dispose();
				logger.error("new shapefile geom fieldname: " + dataset.getFeatureSource().getSchema().getDefaultGeometry().getLocalName());
			}
		} catch (IOException e) {
			logger.error("could not read new version of datastore", e);
		} catch (DatasetCreationException e) {
			logger.error("could not create datastore", e);
		}
	}

	/**
	 * Appends every source feature to the store through a writer bound to the store's transaction,
	 * so nothing is visible until storeDataset commits. Attribute values are copied by position,
	 * which relies on the target schema having been created from the source schema. Progress
	 * advances by one per feature, and the loop stops early when the monitor is cancelled.
	 */
	private void addFeatures(FeatureStore indexedStoreIngestee, FeatureCollection collection, IProgressMonitor monitor)
	throws IOException {
		monitor.beginTask("Retrieving data", collection.size());
		monitor.subTask("Retrieving data");
		String tName = indexedStoreIngestee.getSchema().getTypeName();
		FeatureWriter writer = indexedStoreIngestee.getDataStore().getFeatureWriterAppend(tName, indexedStoreIngestee.getTransaction());
		Iterator i = collection.iterator();

		Feature tmpFeature;
		try {
			while (i.hasNext() && !monitor.isCanceled()) {
				tmpFeature = (Feature) i.next();
				// On an append writer, next() yields a new empty feature that is filled and then
				// written.
				SimpleFeature next = (SimpleFeature) writer.next();
				try {
	            	next.setAttributes(tmpFeature.getAttributes(null));
	            }
	            catch( IllegalAttributeException writeProblem ) {
	                // Rethrown as DataSourceException, an IOException, so it fits this method's
	                // signature and storeDataset reports it as a DatasetConversionException.
	                throw new DataSourceException( "Could not create " + tName + " out of provided feature: " + tmpFeature.getID(),
	                        writeProblem );
	            }
				writer.write();
				monitor.worked(1);
			}
		} finally {
			// The iterator, writer and monitor are released on every exit, including the exception
			// above and cancellation.
			collection.close(i);
			writer.close();
			monitor.done();
		}
	}

	/**
	 * Returns the type unchanged when its default geometry is named "the_geom". Otherwise it
	 * builds a new type with the same name, with the default geometry, recreated with its name,
	 * binding, nillability, restriction and coordinate system, first. Every non-geometry attribute
	 * follows in its original order. A SchemaException is printed and null is returned.
	 */
	private FeatureType checkAndRename(FeatureType type) {
		GeometryAttributeType gat = type.getDefaultGeometry();

		if (gat.getLocalName().equals("the_geom")) {
			return type;
		}

		List attributeTypes = new ArrayList();

		AttributeType gge = AttributeTypeFactory.newAttributeType(gat
				.getLocalName(), gat.getBinding(), gat.isNillable(), gat
				.getRestriction(), null, gat.getCoordinateSystem());

		attributeTypes.add(gge);

		AttributeType[] ats = type.getAttributeTypes();

		for (int i = 0; i < ats.length; i++) {
			AttributeType a = ats[i];
			if (!(a instanceof GeometryAttributeType))
				attributeTypes.add(a);
		}

		FeatureType ft = null;
		try {
			ft = FeatureTypes.newFeatureType((AttributeType[]) attributeTypes.toArray(new AttributeType[attributeTypes.size()]), type.getTypeName());
		} catch (SchemaException e) {
			e.printStackTrace();
		}

		return ft;
	}

	/**
	 * Uses the default style for the geometry type name and falls back to an empty StyleBuilder
	 * style when the geometry type is unknown.
	 */
	private Style createStyle(String typeName) {
		StyleBuilder builder = new StyleBuilder();
		try {
			return GeometryUtil.getDefaultStyle(typeName);
		} catch (UnknownGeometryException e) {
			return builder.createStyle();
		}
	}

}
