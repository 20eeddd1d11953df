/*
 * Lists the plugin's session log as a table of level and rendered message. The content provider
 * reads the whole message array when the input is set. It also registers a session log listener
 * that appends each new event and refreshes the table on clear, with both updates posted to the UI
 * thread. Disposing the provider removes that listener.
 */
package ncsa.eclipse.core.views;

import ncsa.eclipse.core.CorePlugin;
import ncsa.eclipse.core.listeners.SessionLogListener;
import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;

import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.part.ViewPart;

/**
 * This view is used to display everything in the log.
 *
 */
public class LogView extends ViewPart {
	public static final String ID = LogView.class.getName();
	
	private TableViewer viewer;
	
	public void createPartControl(Composite parent) {
		// Column widths 70 and 450 match the level and message columns added below, in that order.
		Table table = EclipseUtils.createFillingTable(parent, new int[] {70, 450}, SWT.FULL_SELECTION);
		
		viewer = new TableViewer(table);
		EclipseUtils.addTableColumn(viewer, Messages.getString("LogView.level"), SWT.LEFT); //$NON-NLS-1$
		EclipseUtils.addTableColumn(viewer, Messages.getString("LogView.messages"), SWT.LEFT); //$NON-NLS-1$
		
		viewer.setLabelProvider(new MyLabelProvider());
		viewer.setContentProvider(new MyContentProvider());

		// getElements ignores the input object; setting it only triggers the first fetch of the
		// message array.
		viewer.setInput(this.getViewSite());
	}
	
	public void setFocus() {}
	
	public void clearEntries() {
		// The table is not touched here; the log's cleared callback refreshes it.
		CorePlugin.getDefault().getSessionLog().clearAllEntries();
	}
	
	private class MyLabelProvider extends TableLabelAdapter {
		public String getColumnText(Object object, int column) {
			LoggingEvent event = (LoggingEvent) object;
			
			switch (column) {
			case 0:
				return event.getLevel().toString(); 
			case 1:
				return event.getRenderedMessage();
			default:
				// Any other column index has no text.
				return null;
			}
		}
	}

	private class MyContentProvider extends StructuredContentAdapter {
		private SessionLogListener listener;

		public MyContentProvider () {
			CorePlugin.getDefault().getSessionLog().addSessionLogListener(listener = new SessionLogListener() {
				public void messageAdded(final LoggingEvent message) {
					// asyncExec runs the add later on the UI thread, as SWT widgets require,
					// whatever thread reports the event.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							viewer.add(message);
						}
					});
				}
				
				public void cleared() {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// refresh re-reads getElements, so the table then shows the log's
							// current array.
							viewer.refresh();
						}
					});
				}
			});
		}
		
		public Object[] getElements(Object inputElement) {
			return CorePlugin.getDefault().getSessionLog().getMessageArray();
		}

		/**
		 * Called as the viewer's table is disposed, with the view: the log stops telling it.
		 */
		public void dispose() {
			CorePlugin.getDefault().getSessionLog().removeSessionLogListener(listener);
		}
	}
}
