package ncsa.analysis.elf.tasks;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.modules.AnalysisModule;
import ncsa.gis.Dataset;
import ncsa.gis.DatasetIngestor;
import ncsa.gis.exceptions.DataIngestException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.DatasetId;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.ElfContainerScript;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Ingests the result dataset into a repository and reports the stored location to the
 * AnalysisModule under analysisId.
 */
public class StoreResultsTask extends OgreScriptTask {

	/** logger for this class */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** tag used to refer to this <code>ScriptTask</code> */
	public static final String TAG_SELF = "store-results";

	/** Analysis ID. Useful for identifying this task. */
	private String analysisId;

	/** The Dataset object */
	private Dataset result;

	/**
	 * Optional ID of the repository to which to store the results. Default is it
	 * stores in the cache repository.
	 */
	private String repositoryId;

	/**
	 * Requires result to be set and the monitor to be a HeirarchicalProgressMonitor. The ingest
	 * sub-monitor gets the parent's whole total work.
	 */
	@Override
	protected void wrappedExecute(IProgressMonitor monitor)
			throws ScriptExecutionException {

		// get the module and set the result in this module
		AnalysisModule module = (AnalysisModule) ((ElfContainerScript) script.getContainerScript()).getModule("AnalysisModule");

		// Determine where we ingest the data
		RepositoryManager manager = RepositoryManager.getInstance();
		manager.getRepositoryIds();
		DatasetIngestor repo;
		// A null repositoryId selects the cache repository. The chosen repository must implement
		// DatasetIngestor, or the cast fails.
		if (repositoryId == null)
			repo = (DatasetIngestor) manager.getCacheRepository();
		else
			repo = (DatasetIngestor) manager.getRepository(repositoryId);
		// Ingest the data
		try {
			// make sure the result has a data ID
			if (result.getDataId() == null) {
				// A result without a data id is given an empty one before ingest.
				DatasetId dataId = new DatasetId();
				result.setDataId(dataId);
			}
			DatasetId datasetId = repo.ingest(null, result, new SubProgressMonitor(monitor, ((HeirarchicalProgressMonitor) monitor).getTotalWork()));

			// Analysis complete, signal and pass the stored location
			List<URI> uris = new LinkedList<URI>();
			// The stored location must parse as a URI. Otherwise the task fails and the module is
			// never told the analysis is done.
			uris.add(new URI(datasetId.getLocation()));
			// Reached only after a successful ingest, and always with a single-element list.
			module.done(analysisId, uris);

		} catch (DataIngestException e) {
			throw new ScriptExecutionException("Failed to ingest dataset", e);
		} catch (URISyntaxException e) {
			throw new ScriptExecutionException("Dataset location is not a URI", e);
		}
	}

	public String getAnalysisId() {
		return analysisId;
	}

	public void setAnalysisId(String analysisId) {
		this.analysisId = analysisId;
	}

	public Dataset getResult() {
		return result;
	}

	public void setResult(Dataset result) {
		this.result = result;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}
}
