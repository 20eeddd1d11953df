/*
 * Creates, publishes and exports mapping datasets that are stored in the factory's repository as
 * one XML file each. createDataset finds the repository file named after the properties with an
 * ".xml" suffix, parses it through readInDataset, and copies identity and metadata from the
 * properties onto the result. Ingestion runs the other way: a match-filter map is read from the
 * first given URI and wrapped in a new dataset. That dataset is serialized to a writable file the
 * repository supplies, handed back to the repository, and then given a default attribute mapping
 * if the properties lack one. Ingestion needs the inherited repository to also be a
 * DatasetIngestor.
 */
package ncsa.gis.datasets.factories;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.datasets.exporthandlers.MappingFileCopyExportHandler;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.MappedDatasetProperties;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.map.MatchFilterMap;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AttributeMap;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.data.DataStore;

public class MappingDatasetFactory extends AbstractDatasetFactory {
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public MappingDatasetFactory() {
		
	}

	/**
	 * The type check runs before the repository is touched, because the type id comes from
	 * getTypeId on the MappedDatasetProperties. Because the second block catches Throwable, every
	 * failure while reading or stamping the dataset, runtime errors included, reaches the caller
	 * as a DatasetCreationException.
	 */
	public Dataset createDataset(DatasetProperties properties, IProgressMonitor monitor) throws DatasetCreationException {
		if (! (properties instanceof MappedDatasetProperties)) {
			logger.error("trying to create fragility with a DatasetProperties that is not a MappedDatasetProperties");
			throw new DatasetCreationException("Cannot create a fragility with a non-Mapped dataset properties");
		}
		URI fileUri;
		try {
			// The URI is built from the properties' name plus ".xml", the same way ingestDataset
			// builds it, so a dataset ingested under a name is read back from the same location.
			URI remoteDatasetURI = repository.getRemoteDatasetURI(properties, properties.getName(), ".xml");
			File datasetReadableFile = repository.getDatasetReadableFile(remoteDatasetURI);
			fileUri = datasetReadableFile.toURI();
		} catch (URISyntaxException e) {
			throw new DatasetCreationException("Could not build URI for dataset", e);
		}


		try {
			MappedDatasetProperties p = (MappedDatasetProperties) properties;
			MappingDataset d  = readInDataset(fileUri);
			d.setTypeId(getTypeId(p));
			d.setDataId(properties.getDatasetUniqueId());
			d.setFriendlyName(properties.getName());
			d.setMetadata(properties.getMetadata());
			return d;
		} catch (Throwable t) {
			throw new DatasetCreationException("Failed", t);
		}
	}

	public DatasetProperties createNewDatasetProperties() {
		return new MappedDatasetProperties();
	}

	/**
	 * Only the first URI is read and any others are ignored. An empty list makes get(0) throw
	 * IndexOutOfBoundsException. The built dataset is then published through the overload below
	 * with no progress monitor.
	 */
	public void ingestDataset(DatasetProperties properties, DataStore store, List<URI> uris) throws DataIngestException {
		MatchFilterMap map = readInMap(uris.get(0));
		MappingDataset dataset = new MappingDataset();
		dataset.setFilterMap(map);
		ingestDataset(properties, dataset, null);
	}
	
	
	/**
	 * The dataset and properties are cast to MappingDataset and MappedDatasetProperties, so other
	 * types fail with ClassCastException after the file has already been written. The monitor
	 * argument is not used.
	 */
	public void ingestDataset(DatasetProperties properties, Dataset adataset, IProgressMonitor monitor) throws DataIngestException {
		if (!(repository instanceof DatasetIngestor))
			throw new DataIngestException("Repository is not a DatasetIngestor");
		
		DatasetIngestor ingestor = (DatasetIngestor) repository;

		URI remoteDatasetURI;
		File writableFile;
		try {
			remoteDatasetURI = repository.getRemoteDatasetURI(properties, properties.getName(), ".xml");
			writableFile = ingestor.getWritableFileForIngestion(remoteDatasetURI);
		} catch (URISyntaxException e1) {
			throw new DataIngestException("Could not figure out converted path", e1);
		}

		// The XML must be completely written before ingestWritableFile is called, because that
		// call passes the finished file to the repository under remoteDatasetURI.
		writeDatasetToFile((MappingDataset) adataset, writableFile.toURI());

		ingestor.ingestWritableFile(writableFile, remoteDatasetURI);

		setDefaultMappings((MappedDatasetProperties) properties, (MappingDataset) adataset);
	}

	public void initializeDataset(Dataset dataset) {

	}

	public void prepareInitializedProperties(DatasetProperties properties, DataStore dataStore, IProgressMonitor monitor) {
		
	}
	
	/**
	 * The file is located by the URI's path alone. Missing parent directories are created first so
	 * serialization into a fresh repository location does not fail.
	 */
	private void writeDatasetToFile(MappingDataset dataset, URI fileUri) throws DataIngestException {
		File f = new File(fileUri.getPath());
		try {
			f.getParentFile().mkdirs();
			XmlUtils.serializeUserFacingBeanToFile(dataset, f.getAbsolutePath());
		} catch (SerializationException e) {
			throw new DataIngestException("Could not serialize dataset to XML", e);
		}
	}
	
	/**
	 * A mapping already present on the properties is left unchanged. When the schema lookup fails,
	 * the error is only logged, and a mapping whose target schema is null is still stored.
	 */
	private void setDefaultMappings(MappedDatasetProperties properties, MappingDataset dataset) {
		if (properties.getMapping() == null) {
			AttributeMap map = new AttributeMap();
			String typeId = dataset.getTypeId();
			SchemaDescriptor descr = null;
			try {
				descr = SchemaProvider.getSchemaDescriptor(typeId);
			} catch (SchemaCreationException e) {
				logger.error(new StringBuilder("Could not get descriptor for schema ").append(typeId).toString());
			}
			map.setTargetSchema(descr);
			properties.setMapping(map);
		}
	}

	/**
	 * The URI is opened as a URL, so any scheme that java.net.URL can stream is accepted. The
	 * stream is closed in the finally block whether parsing succeeds or fails, and each checked
	 * failure is logged and rethrown as DataIngestException.
	 */
	public MappingDataset readInDataset(URI fileUri) throws DataIngestException {
		MappingDataset dataset = new MappingDataset();
		InputStream in = null;
		try {
			in = fileUri.toURL().openStream();
			dataset.initializeFromElement(XmlUtils.dom4jElementFromStream(in));
		} catch (MalformedURLException e) {
			logger.error("Failed", e);
			throw new DataIngestException("Problem converting URI " + fileUri.toString() + " to URL", e);
		} catch (DocumentException e) {
			logger.error("Failed", e);
			throw new DataIngestException("Problem reading fragility mapping dataset", e);
		} catch (IOException e) {
			logger.error("Failed", e);
			throw new DataIngestException(e);
		} finally {
			closeQuietly(in);
		}
		return dataset;
	}
	
	public MatchFilterMap readInMap(URI fileUri) throws DataIngestException {
		MatchFilterMap map = new MatchFilterMap();
		InputStream in = null;
		try {
			in = fileUri.toURL().openStream();
			Element e = XmlUtils.dom4jElementFromStream(in);
			// the map may be wrapped in an outer element
			Element e1 = e.element("match-filter-map");
			// When the root has no match-filter-map child, the root element itself is parsed as
			// the map.
			if (e1 != null)
				e = e1;
			map.initializeFromElement(e);
		} catch (MalformedURLException e) {
			logger.error("Failed", e);
			throw new DataIngestException("Problem converting URI " + fileUri.toString() + " to URL", e);
		} catch (DocumentException e) {
			logger.error("Failed", e);
			throw new DataIngestException("Problem reading fragility mapping dataset", e);
		} catch (IOException e) {
			logger.error("Failed", e);
			throw new DataIngestException(e);
		} finally {
			closeQuietly(in);
		}
		return map;
	}

	/**
	 * A failure to close is only logged as a warning, so it cannot replace an exception already
	 * thrown from the try block that called this method.
	 */
	private void closeQuietly(InputStream in) {
		if (in == null)
			return;
		try {
			in.close();
		} catch (IOException e) {
			logger.warn("Could not close stream", e);
		}
	}

	public String getPrimaryFileExtension() {
		return "xml";
	}

	/**
	 * The destination is destDir joined with fileBaseName after ensurePrimaryFileExtension runs on
	 * the name. The handler copies the mapping dataset there.
	 */
	public void exportDataset(SubProgressMonitor monitor, LocalRepository ourRepository, Dataset dataset, String destDir, String fileBaseName, boolean saveAuxFiles)  throws DatasetConversionException {
		MappingFileCopyExportHandler mfceh = new MappingFileCopyExportHandler();
		mfceh.setDataset((MappingDataset)dataset);
		mfceh.setDestFile(new File(destDir, ensurePrimaryFileExtension(fileBaseName)));
		mfceh.handle(monitor);
	}
}
