package ncsa.gis.tasks;

import ncsa.gis.Messages;
import ncsa.gis.datasets.ScenarioDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * {@link Task} implementation for loading a scenario from a repository.
 *
 */
public class LoadScenarioTask extends DatasetResultTask {
    /**
     * Task that loads a scenario dataset, registers its scenario with the scenario manager and
     * keeps it as the result.
     */
    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Data set ID of the dataset where the scenario is stored.
     */
    private DatasetId    dataId;
    private Scenario resultScenario;

    /**
     * Constructor that just takes the data ID.
     *
     * @param dataId
     */
    public LoadScenarioTask(DatasetId dataId) {
        this.dataId = dataId;
    }

    /**
     * @see Task#execute(IProgressMonitor)
     */
    public void execute(IProgressMonitor monitor) throws TaskException {
        logger.debug("Reading ID: " + dataId);

        try {
            monitor.beginTask(Messages.getString("LoadScenarioTask.1"), 100);

            // get the data set that holds the scenario
            dataset = RepositoryManager.getInstance()
                    .retrieveDataset(dataId, new SubProgressMonitor(monitor, 100),null);

            // make sure this data set is in fact a scenario dataset
            if (!(dataset instanceof ScenarioDataset)) {
                // A null result also fails this instanceof check. Either way the catch below turns
                // it into a TaskException naming the id.
                throw new Exception();
            }

            // extact the scenario, and add it to the scenario manager
            Scenario scenario = ((ScenarioDataset)dataset).getScenario();
            // The scenario is registered before resultScenario is set, so a failure here leaves
            // getResultScenario returning null.
            ScenarioManager.getScenarioManager().addScenario(scenario);

            resultScenario = scenario;

            // Listeners are notified only on success, and before monitor.done runs.
            taskComplete();
        } catch (Throwable e) {
            // The cause is kept for getThrowable before being rethrown, so callers holding the
            // task can inspect it later.
            throwable = e;
            String msg = "Failed to create data set from id: " + dataId;

            throw new TaskException(msg, e);
        } finally {
            // Runs on success and failure alike, so the monitor is always closed.
            monitor.done();
        }
    }

    /**
     * get the data ID
     *
     * @return the DAtaID
     */
    public DatasetId getDataId() {
        return dataId;
    }

    /**
     * set the DatasetID
     *
     * @param dataId The DatasetID
     */
    public void setDataId(DatasetId dataId) {
        this.dataId = dataId;
    }

    /**
     * Get the resulting scenario object (after this task has been executed)
     *
     * @return The scenario object
     */
    public Scenario getResultScenario() {
        return resultScenario;
    }
}
