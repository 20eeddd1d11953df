package ncsa.analysis;

import java.util.Map;

import ncsa.gis.Dataset;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Extends IProgressMonitor, so an analysis can itself be handed to code expecting a progress
 * monitor.
 */
public interface NewAnalysis extends IProgressMonitor
{
    /**
     * Extension point id that AnalysisManager scans to load analysis descriptors.
     */
    public static final String EXT_PT = "ncsa.analysis.newAnalyses";

    /**
     * Fire up the analysis.
     */
    void execute();

    /**
     * Get the results map of this analysis. Before execution the collection
     * will contain zero entries. After this analysis has finished the collection
     * will contain the new result data sets.
     *
     * @return the map of execution results
     */
    Map<String, Dataset> getResults();


    /**
     * Get the error message for last error.
     *
     * @return the error message returned by the execution or null if no error
     */
    String getErrorMessage();


    /**
     * Get the name of this analysis.
     *
     * @return the name of this analysis
     */
    String getName();


    /**
     * Set the progress monitor for use by the analysis.
     *
     * @param monitor the progress monitor
     */
    void setProgressMonitor(IProgressMonitor monitor);
}
