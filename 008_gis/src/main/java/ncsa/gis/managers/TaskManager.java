/*
 * Schedules jobs built from tasks, choosing whether the Eclipse job manager treats them as user
 * jobs with visible progress, and optionally blocks until they finish.
 */
package ncsa.gis.managers;

import ncsa.gis.jobs.SimpleTaskJob;
import ncsa.gis.types.Task;

import org.eclipse.core.runtime.jobs.Job;

public class TaskManager {
	
	private static TaskManager instance;
	
	/**
	 * Sets the user flag in scheduleJob; scheduleJobHidden ignores it.
	 */
	private boolean showProgress = true;

	public static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}
	
	public void scheduleJobAndWait(Job job) {
		scheduleJob(job);
		joinJob(job);
	}
	
	/**
	 * On interruption the stack trace is printed and the interrupt flag restored, so this returns
	 * before the job ends.
	 */
	public void joinJob(Job job) {
		try {
			job.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
	
	public void scheduleJob(Job job) {
		if (showProgress) {
			job.setUser(true);
		} else {
			job.setUser(false);
		}
		
		job.schedule();
	}
	
	public void scheduleJobHidden(Job job) {
		job.setUser(false);
		job.schedule();
	}
	
	public Job createJobFrom(Task[] tasks) {
		
		return null;
	}
	
	public Job createJobFrom(Task task, String name) {
		
		return new SimpleTaskJob(task, name);
	}
	
	public Job launchJobFrom(Task[] tasks) {
		
		return null;
	}
	
	public Job launchJobFrom(Task task, String name) {
		Job job = createJobFrom(task, name);
		scheduleJob(job);
		
		return job;
	}
	
	public Job launchJobHidden(Task task, String name) {
		Job job = createJobFrom(task, name);
		scheduleJobHidden(job);
		
		return job;
	}
	
	/**
	 * launchJobFrom applies showProgress; joining blocks the caller until the job completes or the
	 * thread is interrupted.
	 */
	public Job launchJobAndWait(Task task, String name) {
		Job job = launchJobFrom(task, name);
		joinJob(job);
		
		return job;
	}
	
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
}
