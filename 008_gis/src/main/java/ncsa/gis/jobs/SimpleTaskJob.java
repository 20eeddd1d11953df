/*
 * Wraps one Task in an Eclipse job, hands it the job's monitor, and always reports success.
 */
package ncsa.gis.jobs;

import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Executes a single task
 */
public class SimpleTaskJob extends Job {
	private final Logger logger = Logger.getLogger(this.getClass());
	private final Task task;
	public SimpleTaskJob(Task task, String label ){
		super(label);
		this.task = task;
	}
	
	@Override
	protected IStatus run( IProgressMonitor monitor) {
		try{
		this.task.execute(monitor);
		}catch(Throwable t){
			logger.error("Task Execution Failed", t);
		}finally{
			monitor.done();
		}
		return Status.OK_STATUS;
	}

}
