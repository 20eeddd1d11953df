/*
 * Stores and loads hazard rasters in a repository, keeping an optional scenario earthquake in a
 * sidecar XML file beside each raster. Ingestion writes the grid coverage, then the sidecar, then
 * passes the written files to the writable repository. It then fills in any missing location ids
 * and sets a schema mapping on the properties. Creation reads the raster through the inherited
 * raster setup, loads the sidecar if one exists, and applies the style. Both directions derive the
 * sidecar path the same way, from the raster file path plus "_hazard.xml".
 */
package ncsa.maeviz.hazard.datasets.factories;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.Messages;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.factories.RasterDatasetFactory;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.datasets.properties.GISDatasetProperties;
import ncsa.gis.datasets.properties.RasterDatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.exceptions.DatasetCreationException;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.gis.types.AttributeMap;
import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.tools.common.exceptions.DeserializationException;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.PathUtils;
import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;

public class HazardDatasetFactory extends RasterDatasetFactory {
	// Log4J Logger
	private final Logger logger = Logger.getLogger(this.getClass());

	public void ingestDataset(DatasetProperties properties, Dataset dataset, IProgressMonitor progress)
			throws DataIngestException {
		// All three type checks run before any cast, so a wrong repository, properties or dataset
		// type fails with DataIngestException instead of a ClassCastException.
		if (!(repository instanceof DatasetIngestor)) {
			throw new DataIngestException("Repository is not writable");
		}
		if(!(properties instanceof RasterDatasetProperties)) {
			throw new DataIngestException("Properties must be RasterDatasetProperties");
		}
		if(!(dataset instanceof HazardDataset)) {
			throw new DataIngestException("Dataset must be HazardDataset");
		}
		RasterDatasetProperties x_properties = (RasterDatasetProperties) properties;
		HazardDataset x_dataset = (HazardDataset)dataset;
		DatasetIngestor x_repository = (DatasetIngestor)this.repository;
		try {
			String featureTypeName = x_properties.getFeatureTypeName();
			String layerName = "";
			URI uri = repository.getRemoteDatasetURI(properties, featureTypeName, layerName);
			File file = x_repository.getWritableFileForIngestion(uri);
			writeGridCoverageToFile(x_dataset.getGridCoverage(),file);
			// The sidecar is written next to the raster file before the two repository ingest
			// calls, so it already exists in the writable location when they run.
			writeScenarioEarthquake( x_dataset.getScenarioEarthquake(), earthquakeFileFromRasterFile(file));
			x_repository.ingestWritableFile(file, uri);
			x_repository.ingestConvertedWritableExtraFiles(uri);
			// The id is the dataset URI with its parent taken twice.
			String id = PathUtils.getParent(PathUtils.getParent(uri)).toString();
			// Locations that are already set are kept; only null ones get the derived id.
			if (dataset.getDataId().getLocation() == null) {
				dataset.getDataId().setLocation(id);
			}
			if (properties.getDatasetUniqueId().getLocation() == null) {
				properties.getDatasetUniqueId().setLocation(id);
			}
			// Set an explicit mapping to the target schema of the dataset type.
			AttributeMap mapping = new AttributeMap();
			mapping.setTargetSchema(SchemaProvider.getSchemaDescriptor(dataset.getTypeId()));
			x_properties.setMapping(mapping);
			x_properties.setAttribs(x_dataset.getAttributes());
		} catch (URISyntaxException e) {
			throw new DataIngestException(e);
		} catch (SchemaCreationException e) {
			throw new DataIngestException(e);
		}

	}

	public ncsa.gis.Dataset createDataset(DatasetProperties properties,
			IProgressMonitor progress) throws DatasetCreationException {
		Dataset dataset;
		// The task is declared as 100 units. This method reports 5 and 15 itself, and the monitor
		// is also passed to initRasterDataset.
		progress.beginTask(Messages.getString("RasterDatasetFactory.0"), 100);
		try {
			progress.worked(5);
			GISDatasetProperties gdp = (GISDatasetProperties) properties;
			String featureTypeName = gdp.getFeatureTypeName();
			String layerName = "";
			URI uri = repository.getRemoteDatasetURI(properties, featureTypeName, layerName);
			dataset = null;
			URL url = null;
			File file = null;
			file = repository.getDatasetReadableFile(uri);
			url = file.toURI().toURL();

			HazardDataset x_dataset = new HazardDataset();
			dataset = x_dataset;

			initRasterDataset(x_dataset, url, file, gdp, progress);

			// This runs after the raster is initialised. setScenarioEarthquake also writes
			// magnitude, longitude and latitude attributes onto the dataset.
			initScenarioEarthquake(x_dataset, url, file);

			initDatasetStyle(x_dataset);
			progress.worked(15);
			progress.done();
		} catch (IOException e) {
			logger.error("Could not read raster data", e);
			throw new DatasetCreationException("Could not read raster data", e);
		} catch (URISyntaxException e) {
			logger.error("Could not read raster data", e);
			throw new DatasetCreationException("Could not read raster data", e);
		}

		return dataset;
	}

	private String earthquakeFileFromRasterFile(File rasterFile) {
		return rasterFile.getPath() + "_hazard.xml";
	}
	
	private void initScenarioEarthquake(HazardDataset x_dataset, URL url,
			File file) throws DatasetCreationException {
		String earthquakeFilename = earthquakeFileFromRasterFile(file);
		File earthquakeFile = new File(earthquakeFilename);
		// A missing sidecar is not an error. The dataset then has no scenario, and HazardDataset
		// lookups fall back to reading the raster itself.
		if(!earthquakeFile.exists()) {
			return;
		}
		ScenarioEarthquake earthquake = new ScenarioEarthquake();
		try{
			//read the earthquake file as xml
			XmlUtils.deserializeUserFacingBeanFromFile(new File(earthquakeFilename), earthquake);	
			// Deserialization fills the bean passed in, so a failed read could leave it partly
			// populated.
			x_dataset.setScenarioEarthquake(earthquake);
		}catch(DeserializationException e){
			// Log error and continue
			logger.error("Could not deserialize Scenario Earthquake from: " + earthquakeFilename, e);
			// The error is logged rather than thrown, and the scenario is cleared so a partly read
			// earthquake is not kept.
			x_dataset.setScenarioEarthquake(null);
		}
		
	}

	/**
	 * @param earthquake can be null; if so, nothing is done
	 * @param earthquakeFilename
	 * @throws DataIngestException
	 */
	private void writeScenarioEarthquake(ScenarioEarthquake earthquake, String earthquakeFilename) throws DataIngestException {
		// A null earthquake writes no sidecar, so a later createDataset on this raster finds no
		// scenario.
		if(earthquake != null){
			try {
				XmlUtils.serializeUserFacingBeanToFile(earthquake, earthquakeFilename);	
			} catch (SerializationException e) {
				logger.error("Could not write scenario earthquake to: " + earthquakeFilename, e);
				// Throwing here stops ingestion before the raster is handed to the repository.
				throw new DataIngestException(e);
			}
		}
		
	}

	@Override
	public void ingestDataset(DatasetProperties properties,
			DataStore datastore, List<URI> uris)
			throws DataIngestException {
		// This overload only delegates to the raster factory; it writes no scenario earthquake
		// sidecar.
		super.ingestDataset(properties, datastore, uris);
	}

	public String getPrimaryFileExtension() {
		return "asc";
	}




}
