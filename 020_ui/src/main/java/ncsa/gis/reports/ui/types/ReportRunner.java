/*
 * Renders a report body to a temporary PDF inside a task handed to TaskManager, then opens that
 * PDF with the program the system associates with it. When a template is passed, a preview for it
 * is generated from the same PDF once rendering finishes. I/O and render failures are logged and
 * reported through error dialogs posted asynchronously, and a failed launch shows the same generic
 * dialog.
 */
package ncsa.gis.reports.ui.types;

import java.io.File;
import java.io.IOException;

import ncsa.gis.managers.TaskManager;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.report.render.ReportRenderException;
import ncsa.gis.report.render.ReportRenderer;
import ncsa.gis.report.types.ReportTemplate;
import ncsa.gis.types.Task;
import ncsa.gis.ui.util.ErrorMessage;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class ReportRunner {
    final static Logger logger = Logger.getLogger(ReportRunner.class);

	/**
	 * Runs the report without a template, so no preview is generated.
	 */
	public static void runReport(final ReportBody body ) {
		runReport(body, null);
	}
	
	public static void runReport(final ReportBody body, final ReportTemplate template ) {
		
		Task task = new Task() {
			public void execute(IProgressMonitor monitor) throws TaskException {
				try {
					// Each run writes to a new, uniquely named file in the default temporary
					// directory, with a name built from the report prefix and the .pdf suffix.
					File renderedReportFile = File.createTempFile("report", ".pdf");
					
					ReportRenderer renderer = new ReportRenderer();
					renderer.setBody(body);
					
					renderer.renderReportTo(renderedReportFile, "pdf", monitor);
					
					// The preview is built from the finished PDF, so this step must follow
					// rendering.
					if (template!=null)
						renderer.generateReportPreview(template, renderedReportFile);
					
					// launch program from UI thread
					final File file = renderedReportFile;
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Program.launch returns false when no program could be started for
							// the file; only then is the error dialog shown.
							if (Program.launch(file.getAbsolutePath())) {
								return;
							}
							ErrorMessage.showSimpleErrorDlg(
									Display.getDefault().getActiveShell(),
									Messages.getString("ReportRunner.couldNotRenderReport"),
									Messages.getString("ReportRunner.errorRenderingReport")
								);
						}

					});
				} catch (IOException e) {
					logger.error("ioexception", e);
					ErrorMessage.showSimpleErrorDlgAsyncExec(
							Messages.getString("ReportRunner.couldNotRenderReport"),
							Messages.getString("ReportRunner.errorRenderingReport") 
						);
					return;
				} catch (ReportRenderException e) {
					logger.error("reportRenderException", e);
					// Render failures show the exception's own message instead of the generic
					// text.
					ErrorMessage.showSimpleErrorDlgAsyncExec(
							Messages.getString("ReportRunner.couldNotRenderReport"),
							e.getMessage());
					return;
				}
			}
		};
		TaskManager.getInstance().launchJobFrom(task, Messages.getString("ReportRunner.runningReport"));
	}
}
