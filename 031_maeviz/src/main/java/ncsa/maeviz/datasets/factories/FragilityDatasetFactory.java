/*
 * Builds, stores and exports fragility datasets, each kept as one XML file in the dataset
 * repository. createDataset resolves the dataset's remote ".xml" URI to a readable file, parses it
 * through readFragilityDatasetFromFile, and then sets the type id, unique id, name and a
 * FragilityMetadata built from the properties' metadata. Ingestion goes the other way. The dataset
 * is serialized to a writable file the repository hands out for the same remote URI, that file is
 * handed back to the repository, and an attribute mapping aimed at the type's schema is attached
 * if the properties have none. Both paths use the inherited repository, and ingestion also needs
 * it to be a DatasetIngestor.
 */
package ncsa.maeviz.datasets.factories;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.factories.AbstractDatasetFactory;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.MappedDatasetProperties;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.types.AttributeMap;
import ncsa.maeviz.datasets.FragilityDataset;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.maeviz.fragilitycurves.StandardCurveFragility;
import ncsa.maeviz.metadata.FragilityMetadata;
import ncsa.maeviz.types.FragilityDatasetProperties;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.data.DataStore;

/**
 * Factory for fragility datasets, stored in the repository as one XML file per dataset: the
 * fragility-dataset element FragilityDataset writes. Curves are made by the class the
 * ncsa.maeviz.fragilityTypes extension with the id of their curve-type gives; a curve without a
 * curve-type is a StandardCurveFragility.
 */
public class FragilityDatasetFactory extends AbstractDatasetFactory {
	private final Logger logger = Logger.getLogger(this.getClass());

	public FragilityDatasetFactory() {
	}

	public Dataset createDataset(DatasetProperties properties, IProgressMonitor monitor)
			throws DatasetCreationException {
		// The check comes first because the type id below is read through the mapped properties;
		// any other properties fail before the repository is used.
		if (!(properties instanceof MappedDatasetProperties)) {
			logger.error("trying to create fragility with a DatasetProperties that is not a MappedDatasetProperties");
			throw new DatasetCreationException("Cannot create a fragility with a non-Mapped dataset properties");
		}
		URI fileUri;
		try {
			// The URI is built from the properties and the dataset name with an ".xml" suffix, the
			// same way ingestDataset builds it, so a dataset is read back from where it was
			// stored.
			URI remoteDatasetURI = repository.getRemoteDatasetURI(properties, properties.getName(), ".xml");
			fileUri = repository.getDatasetReadableFile(remoteDatasetURI).toURI();
		} catch (URISyntaxException e) {
			throw new DatasetCreationException("Could not build URI for dataset", e);
		}

		FragilityDataset d = readFragilityDatasetFromFile(fileUri);
		// The ids, name and metadata come from the properties, not from the file, and are set only
		// after the read has succeeded.
		d.setTypeId(getTypeId((MappedDatasetProperties) properties));
		d.setDataId(properties.getDatasetUniqueId());
		d.setFriendlyName(properties.getName());
		FragilityMetadata metadata = new FragilityMetadata();
		metadata.applyMetadata(properties.getMetadata());
		d.setMetadata(metadata);
		return d;
	}

	public DatasetProperties createNewDatasetProperties() {
		return new FragilityDatasetProperties();
	}

	/**
	 * Reads the fragility XML file that is the first of the files and stores it.
	 */
	public void ingestDataset(DatasetProperties properties, DataStore store, List<URI> uris)
			throws DataIngestException {
		FragilityDataset dataset;
		try {
			// Only the first URI is read, and an empty list throws IndexOutOfBoundsException.
			dataset = readFragilityDatasetFromFile(uris.get(0));
		} catch (DatasetCreationException e) {
			throw new DataIngestException(e);
		}
		// The type id is taken from the properties because the mapping step of the other
		// ingestDataset looks up the schema by the dataset's type id.
		dataset.setTypeId(properties.getTypeId());
		ingestDataset(properties, dataset, null);
	}

	public void ingestDataset(DatasetProperties properties, Dataset dataset, IProgressMonitor monitor)
			throws DataIngestException {
		// Ingestion needs a repository that can hand out a writable file and then take it back.
		if (!(repository instanceof DatasetIngestor))
			throw new DataIngestException("Repository is not a DatasetIngestor");
		DatasetIngestor ingestor = (DatasetIngestor) repository;

		URI remoteDatasetURI;
		File file;
		try {
			remoteDatasetURI = repository.getRemoteDatasetURI(properties, properties.getName(), ".xml");
			file = ingestor.getWritableFileForIngestion(remoteDatasetURI);
		} catch (URISyntaxException e) {
			throw new DataIngestException("Could not figure out converted path", e);
		}
		// The file is fully written before ingestWritableFile hands it to the repository. A
		// dataset that is not a FragilityDataset throws ClassCastException here.
		writeDatasetToFile((FragilityDataset) dataset, file);
		ingestor.ingestWritableFile(file, remoteDatasetURI);

		// Unlike createDataset, there is no type check here, so properties that are not mapped
		// throw ClassCastException.
		MappedDatasetProperties mappedProperties = (MappedDatasetProperties) properties;
		// An existing mapping is kept, and only a missing one gets a default.
		if (mappedProperties.getMapping() == null) {
			AttributeMap map = new AttributeMap();
			String typeId = dataset.getTypeId();
			try {
				SchemaDescriptor descriptor = SchemaProvider.getSchemaDescriptor(typeId);
				map.setTargetSchema(descriptor);
			} catch (SchemaCreationException e) {
				// A failed schema lookup is only logged, and the map is still set, without a
				// target schema.
				logger.error("Could not get descriptor for schema " + typeId);
			}
			mappedProperties.setMapping(map);
		}
	}

	/**
	 * Fragility datasets need no setup after creation or before ingestion, so both hooks do
	 * nothing.
	 */
	public void initializeDataset(Dataset dataset) {
	}

	public void prepareInitializedProperties(DatasetProperties properties, DataStore dataStore,
			IProgressMonitor monitor) {
	}

	public String getPrimaryFileExtension() {
		// Given without a leading dot, unlike the ".xml" suffix used for repository URIs.
		return "xml";
	}

	public void exportDataset(SubProgressMonitor monitor, LocalRepository ourRepository, Dataset dataset,
			String destDir, String fileBaseName, boolean saveAuxFiles) throws DatasetConversionException {
		try {
			// Export writes the same XML serialization writeDatasetToFile uses for ingestion, into
			// destDir under the base name with the primary extension ensured.
			XmlUtils.serializeUserFacingBeanToFile((FragilityDataset) dataset, new File(destDir,
					ensurePrimaryFileExtension(fileBaseName)).getAbsolutePath());
		} catch (SerializationException e) {
			throw new DatasetConversionException("Failed to export fragility dataset", e);
		}
	}

	/**
	 * Reads a fragility dataset from its XML file.
	 */
	public FragilityDataset readFragilityDatasetFromFile(URI fileUri) throws DatasetCreationException {
		FragilityDataset dataset = new FragilityDataset();
		try {
			// Going through toURL lets any URI scheme that Java can open as a stream be read, not
			// only files.
			dataset.initializeFromElement(XmlUtils.dom4jElementFromStream(fileUri.toURL().openStream()));
		} catch (DocumentException e) {
			throw new DatasetCreationException("Problem reading fragility dataset " + fileUri, e);
		} catch (IOException e) {
			throw new DatasetCreationException("Problem reading fragility dataset " + fileUri, e);
		} catch (RuntimeException e) {
			throw new DatasetCreationException("Problem reading fragility dataset " + fileUri, e);
		}
		return dataset;
	}

	/**
	 * Makes the curve a fragility-curve element describes.
	 * 
	 * @throws UnknownExtensionException when no fragility type has the element's curve-type
	 */
	public FragilityCurve createFragilityCurve(Element element) throws UnknownExtensionException {
		String curveType = element.attributeValue(FragilityCurve.TAG_CURVE_TYPE);
		// An element without a curve-type attribute is built as a StandardCurveFragility.
		if (curveType == null) {
			curveType = StandardCurveFragility.EXT_ID;
		}
		// The curve type is looked up as an extension id under FragilityCurve.EXT_PT and
		// instantiated. The cast relies on that extension producing a FragilityCurve.
		FragilityCurve curve = (FragilityCurve) BaseDescriptorHelper.createNewById(curveType, FragilityCurve.EXT_PT);
		curve.initializeFromElement(element);
		return curve;
	}

	private void writeDatasetToFile(FragilityDataset dataset, File file) throws DataIngestException {
		try {
			// The parent folders are created so that writing into a repository folder that does
			// not exist yet does not fail.
			file.getParentFile().mkdirs();
			XmlUtils.serializeUserFacingBeanToFile(dataset, file.getAbsolutePath());
		} catch (SerializationException e) {
			throw new DataIngestException("Could not serialize dataset to XML", e);
		}
	}
}
