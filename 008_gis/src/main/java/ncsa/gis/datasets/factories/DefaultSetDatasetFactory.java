/*
 * Reads and writes default sets, each stored as a single XML file at the repository URI built from
 * the properties' name and the ".xml" suffix. createDataset and the dataset form of ingestDataset
 * build the same URI, so a set ingested under a name is read back under that name. Reading parses
 * the file into a DefaultSetDataset through readDataset. Writing serializes the set and then hands
 * the written file to the repository, which must be a DatasetIngestor. Export goes through
 * FileCopyExportHandler.
 */
package ncsa.gis.datasets.factories;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.datasets.DefaultSetDataset;
import ncsa.gis.datasets.exporthandlers.FileCopyExportHandler;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.repositories.LocalRepository;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.XmlUtils;

import org.dom4j.DocumentException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.data.DataStore;

/**
 * Factory for default set datasets, stored in the repository as one XML file named after the set.
 */
public class DefaultSetDatasetFactory extends AbstractDatasetFactory
{
	public Dataset createDataset(DatasetProperties properties, IProgressMonitor monitor)
		throws DatasetCreationException
	{
		try {
			File file = repository.getDatasetReadableFile(repository.getRemoteDatasetURI(properties,
				properties.getName(), ".xml"));
			DefaultSetDataset dataset = readDataset(file);
			// The data id and metadata are taken from the properties after parsing, not from the
			// XML.
			dataset.setDataId(properties.getDatasetUniqueId());
			dataset.setMetadata(properties.getMetadata());
			return dataset;
		} catch (URISyntaxException e) {
			throw new DatasetCreationException("Could not build URI for dataset", e);
		} catch (DataIngestException e) {
			// Read failures arrive as DataIngestException and are rewrapped, so callers of this
			// method see only DatasetCreationException.
			throw new DatasetCreationException(e);
		}
	}

	/**
	 * XML parse errors and I/O errors both become DataIngestException naming the file, which suits
	 * the ingestion path that also calls this.
	 */
	private DefaultSetDataset readDataset(File file) throws DataIngestException
	{
		try {
			DefaultSetDataset dataset = new DefaultSetDataset();
			dataset.initializeFromElement(XmlUtils.dom4jElementFromFile(file));
			return dataset;
		} catch (DocumentException e) {
			throw new DataIngestException("Could not read default set " + file, e);
		} catch (IOException e) {
			throw new DataIngestException("Could not read default set " + file, e);
		}
	}

	/**
	 * Only the first file is read.
	 */
	public void ingestDataset(DatasetProperties properties, DataStore store, List<URI> files)
		throws DataIngestException
	{
		// The list must hold at least one URI, since get(0) on an empty list throws
		// IndexOutOfBoundsException; the data store is ignored and no monitor is passed on.
		ingestDataset(properties, readDataset(new File(files.get(0))), null);
	}

	public void ingestDataset(DatasetProperties properties, Dataset dataset, IProgressMonitor monitor)
		throws DataIngestException
	{
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("Repository is not a DatasetIngestor");
		}
		DatasetIngestor ingestor = (DatasetIngestor) repository;
		try {
			URI uri = repository.getRemoteDatasetURI(properties, properties.getName(), ".xml");
			File file = ingestor.getWritableFileForIngestion(uri);
			// The cast requires a DefaultSetDataset, and any other dataset type throws
			// ClassCastException. The file must be written before ingestWritableFile passes it to
			// the repository under uri.
			XmlUtils.serializeUserFacingBeanToFile((DefaultSetDataset) dataset, file.getAbsolutePath());
			ingestor.ingestWritableFile(file, uri);
		} catch (URISyntaxException e) {
			throw new DataIngestException("Could not figure out converted path", e);
		} catch (SerializationException e) {
			throw new DataIngestException("Could not serialize default set", e);
		}
	}

	public DatasetProperties createNewDatasetProperties()
	{
		return new DatasetProperties();
	}

	public void initializeDataset(Dataset dataset)
	{
	}

	public void prepareInitializedProperties(DatasetProperties properties, DataStore dataStore,
		IProgressMonitor monitor)
	{
	}

	public String getPrimaryFileExtension()
	{
		return "xml";
	}

	public void exportDataset(SubProgressMonitor monitor, LocalRepository repository, Dataset dataset,
		String destDir, String fileName, boolean option) throws DatasetConversionException
	{
		FileCopyExportHandler handler = new FileCopyExportHandler();
		handler.setDataset(dataset);
		// The destination file sits directly in destDir, under the name that
		// ensurePrimaryFileExtension returns for fileName.
		handler.setDestFile(new File(destDir, ensurePrimaryFileExtension(fileName)));
		handler.setFactoryForDataset(this);
		handler.setRepository(repository);
		handler.handle(monitor);
	}
}
