/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.core.types;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The monitor of one task of a script: it takes a share (ticks) of its parent's work and reports
 * its own work to the parent in proportion, so that nested containers and loops add up. Unlike a
 * SubProgressMonitor it tells the total work it was begun with, for a task that hands all of it to
 * a sub-monitor of its own.
 */
public class HeirarchicalProgressMonitor implements IProgressMonitor {

	private IProgressMonitor parent;

	private double parentTicks;

	private int totalWork;

	private double worked;

	private double reported;

	/**
	 * @param parent the monitor this one reports to
	 * @param parentTicks the share of the parent's work this monitor stands for
	 */
	public HeirarchicalProgressMonitor(IProgressMonitor parent, double parentTicks) {
		this.parent = parent;
		this.parentTicks = parentTicks;
	}

	/**
	 * @return the work this monitor was begun with
	 */
	public int getTotalWork() {
		return totalWork;
	}

	public void beginTask(String name, int totalWork) {
		this.totalWork = totalWork;
		worked = 0;
	}

	public void worked(int work) {
		internalWorked(work);
	}

	public void internalWorked(double work) {
		if (totalWork <= 0) {
			return;
		}
		worked += work;
		report(Math.min(worked / totalWork, 1.0) * parentTicks);
	}

	public void done() {
		report(parentTicks);
	}

	private void report(double target) {
		if (target > reported) {
			parent.internalWorked(target - reported);
			reported = target;
		}
	}

	public boolean isCanceled() {
		return parent.isCanceled();
	}

	public void setCanceled(boolean value) {
		parent.setCanceled(value);
	}

	public void setTaskName(String name) {
		parent.subTask(name);
	}

	public void subTask(String name) {
		parent.subTask(name);
	}
}
