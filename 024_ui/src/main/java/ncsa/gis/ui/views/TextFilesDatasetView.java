/*
 * Browses the text files of a TextFilesDataset: a list on the left shows each file's URI by name,
 * and selecting one loads its contents into a text area on the right. Loading runs as a background
 * Task, and the loaded text is passed back to the UI thread with asyncExec. showingURI, shared by
 * the UI thread and the task, records the latest selection so that a read of an older file stops
 * early. createPartControl must run before setTextFilesDataset, which uses the list viewer.
 */
package ncsa.gis.ui.views;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.utils.FormLayoutUtils;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.Task;
import ncsa.tools.common.util.PathUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TextFilesDatasetView extends ScenarioBasedView {
	public static final String		ID				= TextFilesDatasetView.class.getName();
	private final Logger			logger			= Logger.getLogger(this.getClass());
	private TextFilesDataset		dataset;
	private StyledText				text;
	private ListViewer				listViewer;

	/**
	 * Written on the UI thread in updateText and read by loading tasks on every line; a task whose
	 * file no longer matches it returns without showing anything.
	 */
	private URI		showingURI;
	
	public TextFilesDatasetView() {
		super();
	}

	public void setTextFilesDataset(TextFilesDataset dataset) {
		this.dataset = dataset;
		// Needs createPartControl to have built listViewer already.
		listViewer.setInput(dataset);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite cmp = new Composite(parent, SWT.NONE);
		cmp.setLayout(new FormLayout());

		Composite left = new Composite(cmp, SWT.BORDER);
		Composite right = new Composite(cmp, SWT.BORDER);
		left.setLayout(new FormLayout());
		right.setLayout(new FormLayout());

		// Splits the area between the file list and the text with a sash.
		FormLayoutUtils.createSash(cmp, left, right, 25, false);

		listViewer = new ListViewer(left, SWT.V_SCROLL | SWT.H_SCROLL);
		listViewer.getControl().setLayoutData(FormLayoutUtils.newFillingFormData());
		listViewer.setContentProvider(new MyContentProvider());
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	        public void selectionChanged(SelectionChangedEvent event) {
	        	updateText();
	        }
	    });
		listViewer.setLabelProvider(new MyLabelProvider());
		// dataset may still be null here, in which case the content provider yields no elements.
		listViewer.setInput(dataset);

		
		text = new StyledText(right, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		text.setLayoutData(FormLayoutUtils.newFillingFormData());
		text.setText("");
	}

	
	private void updateText() {
		// With several rows selected only the first is loaded, and with none the value is null.
		final URI uri = (URI)((IStructuredSelection)listViewer.getSelection()).getFirstElement();
		showingURI = uri;
		// An empty selection leaves the previously shown text in place.
		if (showingURI == null) {
			return;
		}
		Task t = new Task() {
			@Override
			public void execute(IProgressMonitor pm) throws TaskException {
				BufferedReader reader = null;
				try {
					URI selected = uri;
					reader = new BufferedReader(new InputStreamReader(selected.toURL().openStream()));

					StringBuffer sb = new StringBuffer();
					String line;

					// The check runs on every line, so a newer selection stops this read at its
					// next line and leaves the newer task's text to be shown.
					while ((line = reader.readLine()) != null) {
						// stop if another file got selected meanwhile
						if (selected.equals(showingURI))
							sb.append(line + "\n");
						else
							return;
					}
						
					// Very large files are cut to their first 50,000 characters plus a notice;
					// e.g. a 12,000,000-character buffer shows 50,000 characters and the message,
					// while a 9,000,000-character one is shown whole. The whole file is still read
					// before this check.
					if (sb.length() > 10000000) {
						sb = new StringBuffer(sb.substring(0, 50000));
						sb.append(Messages.getString("TextFilesDatasetView.fileTruncated"));
					}
					final String toShow = sb.toString();
					// StyledText may only be changed on the UI thread, so the result is posted
					// there.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							text.setText(toShow);
						}
					});
				
				} catch (MalformedURLException e) {
					// Failures are only logged, and the text area keeps its earlier content.
					logger.error("exception", e);
				} catch (IOException e) {
					logger.error("exception", e);
				} finally {
					if (reader != null)
						try {
							reader.close();
						} catch (IOException e) {
							logger.error("exception", e);
						}
				}
			}	
		};

		// The task runs as a job through the TaskManager instance, labelled "Loading file", so
		// reading never blocks the UI thread.
		TaskManager.getInstance().launchJobFrom(t, "Loading file");

	}
	
	@Override
	public void setFocus() {
	}

	private class MyContentProvider extends StructuredContentAdapter {
		public Object[] getElements(Object inputElement) {
			// The elements are the values of the dataset's text-file map; any other input gives an
			// empty list.
			if (inputElement instanceof TextFilesDataset) {
				return ((TextFilesDataset)inputElement).getTextFiles().values().toArray();
			} else {
				return new Object[0];
			}
		}		
	}
	
	private class MyLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if (element == null)
				return "";
			// URIs show the name PathUtils.getName extracts from them; other elements fall back to
			// toString.
			if (element instanceof URI)
				return PathUtils.getName((URI)element);
			else
				return element.toString();
		}
	}
	
}
