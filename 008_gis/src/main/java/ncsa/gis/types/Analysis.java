package ncsa.gis.types;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.Messages;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Generic analysis interface.
 * 
 */
public abstract class Analysis {

    /**
     * The logger is keyed on the runtime subclass, so log lines name the concrete analysis.
     */
    private final Logger logger = Logger.getLogger(getClass());

    public static final String EXT_PT = "ncsa.gis.analysis.gisAnalyses";

    protected List<AnalysisParameter> parameters = new LinkedList<AnalysisParameter>();

    protected Map<String, AnalysisParameter> map = new HashMap<String, AnalysisParameter>();

    /**
     * Initializes the analysis.
     */
    abstract public void initialize(IProgressMonitor monitor);

    /**
     * Executes the analysis.
     * 
     * @param monitor listener updated with progress of execution
     */
    abstract public void execute(IProgressMonitor monitor);

    /**
     * Gets results from completed analysis.
     * 
     * @return map of results
     */
    abstract public Map<String, Dataset> getResults();

    /**
     * Prepares parameters for map and initialization
     * 
     * @param monitor listener updated with progress of parameter resolution
     */
    public void prepare(IProgressMonitor monitor) {
        // One unit of work per parameter, so progress reaches the total once every parameter is
        // resolved.
        monitor.beginTask(Messages.getString("Analysis.4"), parameters.size()); //$NON-NLS-1$
        logger.debug("prepare: " + parameters.size()); //$NON-NLS-1$
        for (AnalysisParameter p : parameters) {
            logger.debug("p.getName: " + p.getName()); //$NON-NLS-1$
            // The boolean returned by resolve() is not checked; the parameter is mapped either
            // way.
            p.resolve();
            // Parameters sharing a name replace one another in the map, and the later one in the
            // list wins. The list still holds both.
            map.put(p.getName(), p);
            monitor.worked(1);
        }
        monitor.done();
    }

    public String getName() {
        // Always null unless a subclass overrides it.
        return null;
    }

    public void addParameter(AnalysisParameter p) {
        parameters.add(p);
    }

    public void setParameters(List<AnalysisParameter> params) {
        // The caller's list is stored as is, so later changes to it show up here.
        parameters = params;
    }

    /**
     * Return an error message presented to the user.
     * 
     * @return a message describing the error
     */
    public String getErrorMessage() {
        return Messages.getString("Analysis.analysisFailedMessage"); //$NON-NLS-1$
    }

}
