package ncsa.analysis;

import java.util.HashMap;
import java.util.Map;

import ncsa.gis.Dataset;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Shared state for analyses; listener fanout is delegated to an AnalysisListenerSupport, so
 * duplicate listeners are ignored.
 */
public abstract class BaseAnalysis 
{
    private final Logger logger = Logger.getLogger(this.getClass()); 

    protected AnalysisListenerSupport listenerSupport = new AnalysisListenerSupport();

    /**
     * Placeholder until a subclass sets a name.
     */
    protected String name = "Not set";
    /**
     * Null means no error has been recorded.
     */
    protected String errorMessage = null;
    /**
     * Empty until results are stored; getResults returns this map itself, not a copy.
     */
    protected Map<String, Dataset> results = new HashMap<String, Dataset>();

    public IProgressMonitor getProgressMonitor() {
        // Always null here.
        return null;
    }

    /**
     * Log the start of the analysis.
     */
    public void begin() {
        logger.debug("Beginning...");
    }

    /**
     * Add a listener to this base analysis for events.
     *
     * @param listener the listener to add
     */
    public void addAnalysisListener(AnalysisListener listener) {
        listenerSupport.addAnalysisListener(listener);
    }

    /**
     * Remove the listener from this base analysis.
     *
     * @param listener the listener to remove
     */
    public void removeAnalysisListener(AnalysisListener listener) {
        listenerSupport.removeAnalysisListener(listener);
    }

    /**
     * Get the name of this analysis.
     *
     * @return the name of this analysis
     */
    public String getName() {
        return name;
    }

    /**
     * Return the error message for the analysis.
     *
     * @return the set error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Get a map of the data read in by the analysis after it has finished. For new (unexecuted) analyses
     * the map will be an empty map.
     *
     * @return a Map of String names to DataSets
     */
    public Map<String, Dataset> getResults() {
        return results;
    }
}
