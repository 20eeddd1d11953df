package ncsa.eclipse.core.views;

import ncsa.eclipse.core.CorePlugin;
import ncsa.eclipse.core.interfaces.ISessionLog;
import ncsa.eclipse.core.log.SessionLog;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The view of the session log.
 */
public class LogViewTest {

	/**
	 * Once the view is closed, later messages and a clear of the log no longer reach its table.
	 */
	@Test
	public void closedViewHearsNoMoreMessages() throws Exception {
		final SessionLog log = new SessionLog();
		new CorePlugin() {
			public ISessionLog getSessionLog() {
				return log;
			}
		};
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		LogView view = new LogView();
		view.createPartControl(shell);
		shell.dispose();

		log.appendMessage(new LoggingEvent(getClass().getName(), Logger.getLogger(getClass()), Level.INFO, "later", null));
		log.clearAllEntries();
		while (display.readAndDispatch()) {
		}
	}
}
