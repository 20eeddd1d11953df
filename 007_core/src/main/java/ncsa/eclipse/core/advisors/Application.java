/*
 * Runs the workbench as the program's application. start stores the command-line arguments,
 * creates the display and runs the workbench with ApplicationWorkbenchAdvisor until it exits. A
 * restart return code is passed on as a restart exit and any other code as a normal exit. The
 * display is disposed in every case. stop closes a running workbench from its own UI thread.
 */
package ncsa.eclipse.core.advisors;

import ncsa.gis.types.ArgumentManager;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The program's start: runs the workbench until its last window closes.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		// the program's arguments, e.g. initFile=..., for the startups that read them
		ArgumentManager.getInstance().setArgs((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS));
		Display display = PlatformUI.createDisplay();
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART)
				return IApplication.EXIT_RESTART;
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// syncExec runs the close on the display's thread and waits for it to finish.
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					workbench.close();
			}
		});
	}
}
