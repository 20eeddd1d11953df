/*
 * Fills the DatasetIngestor contract with bodies that do no work: each ingest overload and
 * getWritableFileForIngestion returns null, and the void methods return without touching their
 * arguments, so nothing is stored or moved.
 */
package ncsa.gis.ingest;

import java.io.File;
import java.net.URI;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.types.DatasetId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.geotools.data.DataStore;

public class LocalIngestor implements DatasetIngestor{

	public DatasetId ingest(DatasetProperties props, DataStore dstore,
			List<URI> files, IProgressMonitor monitor)
			throws DataIngestException {
		return null;
	}

	public DatasetId ingest(DatasetProperties props, DataStore dstore,
			List<URI> files) throws DataIngestException {
		// Passes a null monitor to the four-argument overload, which ignores its arguments and
		// returns null, so this overload returns null as well.
		return this.ingest(props, dstore, files, null);
	}

	public DatasetId ingest(DatasetProperties props, Dataset dataset,
			IProgressMonitor monitor) throws DataIngestException {
		return null;
	}

	public void ingestWritableFile(File writableFile,
			URI target) throws DataIngestException {

	}

	public void ingestConvertedWritableExtraFiles(URI path)
			throws DataIngestException {

	}

	public void moveToConvertedDir(DatasetProperties sourceProps,
			URI shape) throws DataIngestException {

	}

	public File getWritableFileForIngestion(URI path)
			throws DataIngestException {
		return null;
	}

}
