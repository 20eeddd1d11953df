/*
 * Runs a list of tasks in order in one job, giving each task 1000 units of the progress bar. The
 * haltOnFailure flag decides whether a failing task stops the rest or is logged and skipped. The
 * job reports OK either way.
 */
package ncsa.gis.jobs;

import java.util.List;

import ncsa.gis.exceptions.TaskException;
import ncsa.gis.types.Task;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class TaskListJob extends Job {
	private final Logger logger = Logger.getLogger( this.getClass());
	protected final List<Task> tasks;
	protected final String name;
	private final boolean haltOnFailure;
	public TaskListJob(String name, List<Task> tasks, boolean haltOnFailure ){
		super(name);
		this.name = name;
		this.tasks = tasks;
		this.haltOnFailure = haltOnFailure;
	}
	
	@Override
	protected IStatus run( IProgressMonitor monitor) {
		try{
			// For example, 3 tasks give 3000 units, and each sub-monitor takes its 1000 of them.
			monitor.beginTask( this.name, this.tasks.size()*1000);
			
			for (Task task : this.tasks){
				try{
					task.execute(new SubProgressMonitor(monitor,1000));
				}catch(Throwable t){
					// Rethrowing leaves the loop, so the remaining tasks never run; the outer
					// catches below log the failure.
					if (this.haltOnFailure){
						throw t;
					}
					logger.error("Task encountered throwable, but not halting", t);
				}
				
			}
		}catch(TaskException te){
			logger.error("Failed", te);
			
		}catch(Throwable t){
			logger.error("Failed", t);
		}finally{
			monitor.done();
		}
		// Returned even after a halted run, so failures show only in the log.
		return Status.OK_STATUS;
	}
	
	
	

}
