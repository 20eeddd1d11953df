/*
 * Creates, publishes and exports scenario datasets that are stored in the repository as one XML
 * file each. createDataset reads the ".xml" file named after the properties and stamps on it a
 * fixed schema type id plus the properties' identity and metadata. Publishing a scenario first
 * ingests each member dataset that has a data id not yet in the repository. It then serializes the
 * scenario to a writable file, copies any screenshot next to it, and asks the ingestor to take the
 * extra files. Raw ingestion accepts only an "xml" first URI, reads it, and sends it down the same
 * publishing path.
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
import ncsa.gis.datasets.ScenarioDataset;
import ncsa.gis.datasets.exporthandlers.FileCopyExportHandler;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.MappedDatasetProperties;
import ncsa.gis.datasets.properties.ScenarioDatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetConversionException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.repositories.LocalRepository;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.gis.util.MiscUtils;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.PathUtils;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.geotools.data.DataStore;

public class ScenarioDatasetFactory extends AbstractDatasetFactory {
	private final Logger logger = Logger.getLogger(this.getClass());
	
	public ScenarioDatasetFactory() {
		
	}

	/**
	 * There is no check on the properties type here. Read failures arrive as
	 * DatasetCreationException from readScenarioDatasetFromFile, but runtime exceptions while
	 * stamping are not wrapped.
	 */
	public Dataset createDataset(DatasetProperties properties, IProgressMonitor monitor) throws DatasetCreationException {
		URI fileUri;
		try {
			URI remoteDatasetURI = repository.getRemoteDatasetURI(properties, properties.getName(), ".xml");
			File datasetReadableFile = repository.getDatasetReadableFile(remoteDatasetURI);
			fileUri = datasetReadableFile.toURI();
		} catch (URISyntaxException e) {
			throw new DatasetCreationException(ncsa.gis.Messages.getString("ScenarioDatasetFactory.1"), e); //$NON-NLS-1$
		}


			ScenarioDataset d  = readScenarioDatasetFromFile(fileUri, properties);
			// The type id is this fixed schema string whatever the file contains, whereas
			// ingestAsXML stamps "scenario".
			d.setTypeId("ncsa.gis.schemas.Scenarios.v.1.0"); //$NON-NLS-1$
			d.setDataId(properties.getDatasetUniqueId());
			d.setFriendlyName(properties.getName());
			d.setMetadata(properties.getMetadata());
			return d;
	}

	/**
	 * Only the first URI is considered. Any extension other than exactly "xml", as returned by
	 * getFileExtension, is rejected with that extension appended to the message.
	 */
	public void ingestDataset(DatasetProperties properties, DataStore store, List<URI> uris) throws DataIngestException {
		URI uri = uris.get(0);
		String fileExtension = MiscUtils.getFileExtension(uri.getPath());
		if (fileExtension.equals("xml")) { //$NON-NLS-1$
			try {
				ingestAsXML(properties, uri);
			} catch (DatasetCreationException e) {
				throw new DataIngestException(ncsa.gis.Messages.getString("ScenarioDatasetFactory.4"), e); //$NON-NLS-1$
			}
		} else {
			throw new DataIngestException(ncsa.gis.Messages.getString("ScenarioDatasetFactory.5") + fileExtension); //$NON-NLS-1$
		}
	}
	
	/**
	 * A null monitor is replaced with a FakeProgressMonitor so the progress calls below need no
	 * null checks.
	 */
	public void ingestDataset(DatasetProperties properties, Dataset adataset, IProgressMonitor monitor) throws DataIngestException {
		if (monitor == null)
			monitor = new FakeProgressMonitor();
		DatasetIngestor ingestor = getIngestor();
		
		ScenarioDataset sc = (ScenarioDataset) adataset;
		Scenario scenario = sc.getScenario();
		List<Dataset> datasets = scenario.getDatasets();
		// An empty member list triggers realizeAndWait. The task size and the loop still use the
		// datasets reference obtained before that call.
		if (datasets.size() == 0)
			scenario.realizeAndWait();
		// Total work is one unit per member plus one for the scenario file; with 3 members that is
		// 4. Members that are skipped never call worked, so done() can be reached below the total.
		monitor.beginTask("Publishing Scenario", 1 + datasets.size());
		// publish member datasets not yet in the repository
		for (Dataset dataset : datasets) {
			// Members with a null data id are skipped entirely, and members the repository already
			// holds are not published again.
			if (dataset.getDataId() != null && !repository.hasDataset(dataset.getDataId())) {
				monitor.subTask("Publishing " + dataset.getFriendlyName());
				DatasetId dataId = ingestor.ingest(null, dataset, null);
				// The id returned by the ingestor replaces the member's id, so each member carries
				// its repository id before the scenario itself is written at the end.
				dataset.setDataId(dataId);
				monitor.worked(1);
			}
		}
		monitor.subTask("Publishing Scenario data");
		ingestScenarioDataset(properties, sc);
		monitor.worked(1);
		monitor.done();
	}
	
	/**
	 * The file is located by the URI's path, and parent directories are created before
	 * serialization so a new repository location can be written.
	 */
	private void writeScenarioDatasetToFile(ScenarioDataset dataset, URI fileUri) throws DataIngestException {
		File f = new File(fileUri.getPath());
		try {
			f.getParentFile().mkdirs();
			XmlUtils.serializeUserFacingBeanToFile(dataset, f.getAbsolutePath());
		} catch (SerializationException e) {
			throw new DataIngestException(ncsa.gis.Messages.getString("ScenarioDatasetFactory.6"), e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Passes null properties. The reading code below does not use properties in any case.
	 */
	public ScenarioDataset readScenarioDatasetFromFile(URI fileUri) throws DatasetCreationException {
		return readScenarioDatasetFromFile(fileUri, null);
	}
	
	public ScenarioDataset readScenarioDatasetFromFile(URI fileUri, DatasetProperties properties) throws DatasetCreationException {
		ScenarioDataset dataset;
		try {
			dataset = new ScenarioDataset();
			// The URI's path is read as a local file name, so its scheme and host play no part.
			dataset.initializeFromElement(XmlUtils.dom4jElementFromFile(fileUri.getPath()));
		} catch (MalformedURLException e) {
			logger.error(e);
			throw new DatasetCreationException(ncsa.gis.Messages.getString("ScenarioDatasetFactory.7") + fileUri.toString() + ncsa.gis.Messages.getString("ScenarioDatasetFactory.8"), e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (DocumentException e) {
			logger.error(e);
			throw new DatasetCreationException(ncsa.gis.Messages.getString("ScenarioDatasetFactory.9"), e); //$NON-NLS-1$
		} catch (IOException e) {
			logger.error(e);
			throw new DatasetCreationException(e);
		}
		return dataset;
	}

	public void initializeDataset(Dataset dataset) {
	}

	public void prepareInitializedProperties(DatasetProperties properties, DataStore dataStore, IProgressMonitor monitor) {
	}
	
	/**
	 * Both publishing paths run through this check, so a repository that is not a DatasetIngestor
	 * fails before any file is written.
	 */
	private DatasetIngestor getIngestor() throws DataIngestException {
		if (!(repository instanceof DatasetIngestor))
			throw new DataIngestException(ncsa.gis.Messages.getString("ScenarioDatasetFactory.10")); //$NON-NLS-1$
		return (DatasetIngestor) repository;
	}

	/**
	 * The order matters: the XML is written first, then the screenshot is copied beside it, and
	 * only then does ingestConvertedWritableExtraFiles hand the files over under remoteDatasetURI.
	 */
	private void ingestScenarioDataset(DatasetProperties properties, ScenarioDataset dataset) throws DataIngestException {
		DatasetIngestor ingestor = getIngestor();

		URI remoteDatasetURI;
		File writableFile;
		try {
			remoteDatasetURI = repository.getRemoteDatasetURI(properties, properties.getName(), ".xml");
			writableFile = ingestor.getWritableFileForIngestion(remoteDatasetURI);
		} catch (URISyntaxException e1) {
			throw new DataIngestException(ncsa.gis.Messages.getString("ScenarioDatasetFactory.12"), e1); //$NON-NLS-1$
		}

		writeScenarioDatasetToFile(dataset, writableFile.toURI());

		File screenShot = dataset.getScenario().getScreenShot();
		if (screenShot != null) {
			try {
				// The screenshot is placed in the same directory as the scenario XML under the
				// fixed name screenshot.png.
				URI destUri = PathUtils.concatenate(writableFile.getParentFile().toURI(), "screenshot.png"); //$NON-NLS-1$
				MiscUtils.copyFile(screenShot.toURI(), destUri);
			} catch (Throwable t) {
				logger.error("could not save screen shot");
			}
		}
		ingestor.ingestConvertedWritableExtraFiles(remoteDatasetURI);

		setDefaultMappings(properties, dataset);
	}

	private void setDefaultMappings(DatasetProperties properties, ScenarioDataset dataset) {
	}

	/**
	 * Requires MappedDatasetProperties. It stamps the "scenario" type id, the unique id and the
	 * name but not metadata, and publishes only the scenario file, with no pass over member
	 * datasets.
	 */
	private void ingestAsXML(DatasetProperties properties, URI uri) throws DataIngestException, DatasetCreationException {
		if (! (properties instanceof MappedDatasetProperties)) {
			throw new DataIngestException(ncsa.gis.Messages.getString("ScenarioDatasetFactory.13")); //$NON-NLS-1$
		}
		ScenarioDataset sd = readScenarioDatasetFromFile(uri, (MappedDatasetProperties)properties);
		sd.setTypeId("scenario"); //$NON-NLS-1$
		sd.setDataId(properties.getDatasetUniqueId());
		sd.setFriendlyName(properties.getName());
		ingestScenarioDataset(properties, sd);
	}

	/**
	 * Returns plain DatasetProperties, whereas createDatasetProperties below returns
	 * ScenarioDatasetProperties parsed from a stream.
	 */
	public DatasetProperties createNewDatasetProperties() {
		return new DatasetProperties();
	}
	
	/**
	 * Parses the properties from the stream and attaches this factory's repository to them. A
	 * parse error is wrapped in DatasetCreationException.
	 */
	@Override
	public DatasetProperties createDatasetProperties(InputStream inputStream) throws DatasetCreationException {
		try {
			ScenarioDatasetProperties props = new ScenarioDatasetProperties(inputStream);
			props.setRepository(repository);
			return props;
		} catch (DocumentException de) {
			throw new DatasetCreationException(de);
		}
	}

	public String getPrimaryFileExtension() {
		return "xml";
	}

	public void exportDataset(IProgressMonitor monitor, LocalRepository ourRepository, Dataset dataset, File destDir, boolean fullExport) throws DatasetConversionException {
	}

	/**
	 * The destination is destDir joined with fileBaseName after ensurePrimaryFileExtension runs on
	 * the name. The copy handler is given this factory and the supplied local repository along
	 * with the dataset.
	 */
	public void exportDataset(SubProgressMonitor monitor, LocalRepository ourRepository, Dataset dataset, String destDir, String fileBaseName, boolean saveAuxFiles) throws DatasetConversionException {
		FileCopyExportHandler fceh = new FileCopyExportHandler();
		fceh.setDataset(dataset);
		fceh.setDestFile(new File(destDir, ensurePrimaryFileExtension(fileBaseName)));
		fceh.setFactoryForDataset(this);
		fceh.setRepository(ourRepository);
		fceh.handle(monitor);
	}
}
