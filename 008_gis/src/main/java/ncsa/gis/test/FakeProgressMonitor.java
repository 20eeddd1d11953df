package ncsa.gis.test;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A progress monitor that shows nothing, for work run where no one watches its progress. Only
 * cancellation is kept.
 */
public class FakeProgressMonitor implements IProgressMonitor
{
	private boolean canceled = false;

	public void beginTask(String name, int totalWork)
	{
	}

	public void done()
	{
	}

	public void internalWorked(double work)
	{
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public void setCanceled(boolean value)
	{
		canceled = value;
	}

	public void setTaskName(String name)
	{
	}

	public void subTask(String name)
	{
	}

	public void worked(int work)
	{
	}
}
