package ncsa.gis.types;

/**
 * Generic completion listener, notifies listener of
 * successful or failed completion of the task.
 */
public interface TaskCompleteListener {

	/** Marker for successful task completion */
	public static final int TASK_OK = 0;
	
	/** Marker for erroneous task completion */
	public static final int TASK_ERROR = 1;

	/** Method called upon task completion */
	public void taskComplete(int status);
}
