package ncsa.gis.tasks;

import java.util.LinkedList;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.types.Task;
import ncsa.gis.types.TaskCompleteListener;

/**
 * Base class for {@link Task}'s that have a {@link Dataset} object as their
 * result.
 * 
 */
public abstract class DatasetResultTask implements Task {

    /**
     * The resulting dataset object.
     */
    protected Dataset dataset;

    /**
     * The exception object, if one occurs during the task;
     */
    protected Throwable throwable;

    /**
     * A user-friendly name of this task; not necessarily the same as the DatasetId.toString()
     */
    private String localFriendlyName = null;

    /**
     * Get the resulting dataset object
     * 
     * @return The dataset object
     */
    public Dataset getDataset() {

        return dataset;
    }

    public void setDataset(Dataset dataset){
        this.dataset = dataset;
    }

    /**
     * Get the exception object for this task
     * 
     * @return The exception object
     */
    public Throwable getThrowable() {

        return throwable;
    }

    public void setLocalFriendlyName(String localFriendlyName){
        this.localFriendlyName = localFriendlyName;
    }
    public String getLocalFriendlyName(){
        return localFriendlyName;
    }

    /**
     * List of {@link TaskCompleteListener} listeners.
     */
    private List<TaskCompleteListener> completeListeners = new LinkedList<TaskCompleteListener>();

    /**
     * Add a {@link TaskCompleteListener}, which will be notified when this task
     * is completed.
     * 
     * @param listener The listener to add
     */
    public void addTaskCompleteListener(TaskCompleteListener listener) {

        // Listeners are kept in the order they were added and notified in that order; the same
        // listener added twice is notified twice.
        completeListeners.add(listener);
    }

    /**
     * Called when the task is complete. Notifies all {@link TaskCompleteListener} listeners that
     * this task has been completed.
     */
    protected void taskComplete() {

        for (TaskCompleteListener listener : completeListeners)
        {
            // Every listener always receives TASK_OK here.
            listener.taskComplete(TaskCompleteListener.TASK_OK);
        }
    }
}
