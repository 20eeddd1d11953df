/*
 * Shows a use case's analysis message events in a table, with a text area below that holds the
 * selected event's payload. The content provider reads the events from the use case's event
 * listener and merges those that share a message and payload into one row with a count. The filter
 * keeps only AnalysisMessageEvent rows. A use case set before the control exists is stored and
 * becomes the table input when the table is built; one set later replaces the input at once.
 */
package ncsa.analysis.ui.views;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ncsa.analysis.events.AnalysisMessageEvent;
import ncsa.analysis.types.UseCase;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.eclipse.core.interfaces.Refreshable;
import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.providers.TableLabelAdapter;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.tools.events.types.events.LocalEvent;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class AnalysisMessagesView extends ViewPart implements Refreshable {
	private final Logger logger = Logger.getLogger(getClass());
	public final static String ID = AnalysisMessagesView.class.getName();
	
	private TableViewer viewer;
	private UseCase useCase;
	private String uniqueId;

	private Text details;
	
	/**
	 * Rerunning the content provider regroups any events added since the last pass; before
	 * createPartControl the viewer is null and nothing happens.
	 */
	public void refresh() {
		if (viewer != null) {
			viewer.refresh();
		}
	}
	
	/**
	 * The table takes the upper pane and the details text the lower. The selection listener reads
	 * details only when a row is picked, so it is set by then.
	 */
	public void createPartControl(Composite parent) {
		SashForm sf = new SashForm(parent, SWT.VERTICAL);
		createTable(sf);
		createDetails(sf);
	}

	public void setFocus() {
	}

	public void setAnalysisId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public UseCase getUseCase() {
		return useCase;
	}

	/**
	 * Stored even with no viewer yet, so createTable can pick it up as the input.
	 */
	public void setUseCase(UseCase useCase) {
		this.useCase = useCase;
		if (viewer != null) {
			viewer.setInput(useCase);
			viewer.refresh();
		}
	}

	private void createTable(Composite parent) {
		final Table table = new Table(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		
		TableColumn col = new TableColumn(table, SWT.LEFT);
		// The single column is made very wide so long messages are not clipped; the table's
		// horizontal scroll bar reaches the rest.
		col.setWidth(5000);
		col.setText("Message");
		
		viewer = new TableViewer(table);
		viewer.setContentProvider(new MyContentProvider());
		viewer.setLabelProvider(new MyLabelProvider());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection s = (IStructuredSelection) event.getSelection();
				if (s.isEmpty()) {
					return;
				}
				
				LocalEvent evt = (LocalEvent) s.getFirstElement();
				String text = "";
				if (evt instanceof AnalysisMessageEvent) {
					text = ((AnalysisMessageEvent) evt).getPayload();
				} else {
					text = evt.toString();
				}
				// SWT Text rejects a null string, so a missing payload is shown as empty text.
				details.setText(text != null ? text : "");
			}
		});

		viewer.setFilters(new ViewerFilter[] {new AnalysisMessageFilter()});
		
		// Publishing the viewer as the site's selection provider lets other workbench parts see
		// the selected event.
		getSite().setSelectionProvider(viewer);
		// With no use case the site becomes the input, and the content provider returns an empty
		// array for it.
		viewer.setInput(useCase != null ? useCase : getSite());
	}
	
	private void createDetails(Composite parent) {
		details = EclipseUtils.createFillingTextArea(parent, null, "", null);
	}
	
	private class MyContentProvider extends StructuredContentAdapter {
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof UseCase) {
				List<LocalEvent> events = ((UseCase) inputElement).getEventListener().getEvents();
				// First pass: count events that share the same message and payload, paired
				// into one key.
				Map<List<String>, Integer> counts = new HashMap<List<String>, Integer>();
				for (LocalEvent evt : events) {
					if (evt instanceof AnalysisMessageEvent) {
						AnalysisMessageEvent ame = (AnalysisMessageEvent) evt;
						List<String> key = Arrays.asList(ame.getMessage(), ame.getPayload());
						Integer val = counts.get(key);
						if (val == null) {
							val = new Integer(0);
						}
						counts.put(key, val + 1);
					}
				}

				// The array length is the number of distinct message/payload pairs. Each pair
				// fills exactly one slot because its key is removed after first use.
				AnalysisMessageEvent[] msgs = new AnalysisMessageEvent[counts.size()];
				int i = 0;
				for (LocalEvent evt : events) {
					if (evt instanceof AnalysisMessageEvent) {
						AnalysisMessageEvent ame = (AnalysisMessageEvent) evt;
						List<String> key = Arrays.asList(ame.getMessage(), ame.getPayload());
						Integer val = counts.get(key);
						// A null count means this pair already has its row, so the later duplicate
						// is skipped.
						if (val != null) {
							AnalysisMessageEvent msg = ame;
							if (val > 1) {
								// For example, three events with message "Run failed" and payload
								// ": x" give one row whose text is "Run failed: x (3)". A new
								// event is built so the stored events stay unchanged.
								String countedMessage = ame.getMessage() + ame.getPayload() + " (" + val.toString() + ")";
								msg = new AnalysisMessageEvent(msg.getKey(), msg.getTopic(), msg.getEventType(), countedMessage);
								// The payload is copied over so that selecting the counted row
								// still fills the details area.
								msg.setPayload(ame.getPayload());
							}
							// Rows come out in the order in which each pair first appears in the
							// event list.
							msgs[i++] = msg;
							counts.remove(key);
						} 
					}
				}
				return msgs;
			}
			return new Object[0];
		}
	}
	
	private class MyLabelProvider extends TableLabelAdapter {
		public Image getColumnImage(Object element, int columnIndex) {
			if (element instanceof AnalysisMessageEvent && columnIndex == 0) {
				// The event type picks the icon. Types other than error, warning and info get no icon.
				switch (((AnalysisMessageEvent) element).getEventType()) {
				// Event types other than error, warning and info fall through to a null image.
				case AnalysisMessageEvent.TYPE_ERROR: 
					return Activator.getImage("exclamation.png");
				case AnalysisMessageEvent.TYPE_WARNING:
					return Activator.getImage("asterisk_orange.png");
				case AnalysisMessageEvent.TYPE_INFO:
					return Activator.getImage("help-browser.png");
				}
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof AnalysisMessageEvent && columnIndex == 0) {
				return ((AnalysisMessageEvent) element).getMessage();
			} 
			return null;
		}
	}
	
	private class AnalysisMessageFilter extends ViewerFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			return element instanceof AnalysisMessageEvent;
		}
	}
	
	private class AnalysisIdFilter extends ViewerFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof AnalysisMessageEvent) {
				return ((AnalysisMessageEvent) element).getKey().contains(uniqueId);
			}
			return false;
		}
	}
}
