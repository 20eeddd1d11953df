/*
 * Shows progress reports on an SWT ProgressBar. beginTask, worked and done each log a line and
 * queue the bar change through Display.asyncExec, so the bar is only touched on the UI thread.
 * beginTask resets the range to 0..totalWork, worked adds to the position and done moves it to the
 * maximum. Blocked status is only stored.
 */
package ncsa.analysis.ui.views;

import ncsa.gis.test.FakeProgressMonitor;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

public class ProgressIndicatorMonitor extends FakeProgressMonitor {

	private final Logger logger = Logger.getLogger(getClass());

	protected ProgressBar bar;

	protected IStatus blockedStatus;

	public ProgressIndicatorMonitor(ProgressBar bar) {
		this.bar = bar;
	}

	@Override
	public void beginTask(String name, final int totalWork) {
		logger.fatal("PIM -- Begin task: " + name + " for " + totalWork);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				bar.setMaximum(totalWork);
				bar.setMinimum(0);
				bar.setSelection(0);
			}
		});
	}

	@Override
	public void done() {
		logger.fatal("PIM -- Done");
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				bar.setSelection(bar.getMaximum());
			}
		});
	}

	@Override
	public void internalWorked(double work) {

	}

	@Override
	public void worked(final int work) {
		logger.fatal("PIM -- Worked: " + work);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Adds relative to the current position; with maximum 10 and position 3, worked(2)
				// moves the bar to 5.
				bar.setSelection(bar.getSelection() + work);
			}
		});

	}

	public void clearBlocked() {
		blockedStatus = null;
	}

	public void setBlocked(IStatus reason) {
		this.blockedStatus = reason;
	}
}
