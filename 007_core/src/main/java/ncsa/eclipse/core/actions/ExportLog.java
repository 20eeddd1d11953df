/*
 * Writes the rendered message of each logging event in the plugin's session log to a file the user
 * picks, one line per event. It asks before overwriting an existing file. Any failure along the
 * way is logged and shown to the user in an error dialog rather than thrown.
 */
package ncsa.eclipse.core.actions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import ncsa.eclipse.core.CorePlugin;
import ncsa.eclipse.core.views.LogView;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Exports the log file to a specified file from file dialog
 * 
 */
public class ExportLog implements IViewActionDelegate {

	/**
	 * Logger for this class
	 */
	private final Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * View for the action
	 */
	private LogView view;
	
	@Override
	public void run(IAction action) {

		try {
			String fName = null;
			
			FileDialog dlg = new FileDialog(this.view.getSite().getShell());
			fName = dlg.open();
			
			// A null name means the dialog was cancelled, so nothing is written.
			if (fName == null) {
				return;
			}
			
			// The events come from the plugin-wide session log created in CorePlugin.start, not
			// from the view itself.
			List<LoggingEvent> events = CorePlugin.getDefault().getSessionLog().getMessages();
			
			File fp = new File(fName);
			if(fp.exists()) { // ask if it is ok
				boolean go = MessageDialog.openConfirm(this.view.getSite().getShell(), 
														  Messages.getString("ExportLog.overwrite.title"), 
														  Messages.getString("ExportLog.overwite.body") + fp.getAbsolutePath());

				if(go == false) return;
			}
			
			fp.createNewFile();
			// FileWriter truncates an existing file, so a confirmed overwrite replaces its old
			// content.
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fName)));
			for(LoggingEvent e : events) {
				writer.println(e.getRenderedMessage());
			}
			writer.close();
			// PrintWriter does not throw on write errors; checkError reports them, turning a
			// failed write into an IOException handled below.
			if (writer.checkError()) {
				throw new IOException("Error writing " + fp.getAbsolutePath());
			}
			
		} catch(Throwable t) {
			logger.error("Failed to save log file", t);

			MessageDialog.openError(this.view.getSite().getShell(),
		     		   				Messages.getString("ExportLog.export.failed"),
		     		   				t.getMessage());
		} 
	}

	@Override
	public void init(IViewPart view) {
		this.view = (LogView) view;
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// nothing
	}
}
