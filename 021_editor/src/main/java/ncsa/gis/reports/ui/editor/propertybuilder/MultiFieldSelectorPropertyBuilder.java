/*
 * Builds a labelled checkbox table listing the field ids of the element's dataset. Whenever a box
 * changes, the checked ids are written as a list through setProperty. A listener added to the
 * element at construction swaps the table's input when the element's dataset property changes.
 * Then, on a later pass of the UI loop, it re-checks the ids the property holds by that time.
 * dispose removes the listener.
 */
package ncsa.gis.reports.ui.editor.propertybuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.report.elements.BaseReportElement;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * A checked list of the fields of the element's dataset, for a property that holds a list of field
 * ids. It follows the element's dataset when that changes.
 */
public class MultiFieldSelectorPropertyBuilder extends BasePropertyBuilder {

	private final String label;
	/**
	 * This is null until wrappedBuild runs; the listener and its deferred task check it, and the
	 * control's disposal, first.
	 */
	private CheckboxTableViewer viewer;
	private final PropertyChangeListener listener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (BaseReportElement.PROP_DATASET.equals(event.getPropertyName()) && viewer != null
					&& !viewer.getControl().isDisposed()) {
				viewer.setInput(event.getNewValue());
				// the element keeps or picks its fields for the new dataset once this event is
				// over: show them checked then
				viewer.getControl().getDisplay().asyncExec(new Runnable() {
					public void run() {
						Object fields = getProperty();
						// A property that isn't a List, such as null, leaves every box unchecked;
						// the disposal check covers a page closed before the task runs.
						if (fields instanceof List && !viewer.getControl().isDisposed())
							viewer.setCheckedElements(((List<?>) fields).toArray());
					}
				});
			}
		}
	};

	public MultiFieldSelectorPropertyBuilder(String name, String label, BaseReportElement element) {
		super(name, element);
		this.label = label;
		element.addPropertyChangeListener(listener);
	}

	@Override
	public void dispose() {
		this.baseElement.removePropertyChangeListener(listener);
	}

	@Override
	protected void wrappedBuild(Composite body, Object obj) {
		toolkit.createLabel(body, label);

		Table table = toolkit.createTable(body, SWT.CHECK | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		// A fixed height of 100 pixels keeps a long field list scrolling inside the table instead
		// of stretching the page.
		gd.heightHint = 100;
		table.setLayoutData(gd);

		viewer = new CheckboxTableViewer(table);
		viewer.setContentProvider(new StructuredContentAdapter() {
			@Override
			public Object[] getElements(Object inputElement) {
				// Anything but an ITabular, including null when no dataset is set, gives an empty
				// table.
				if (inputElement instanceof ITabular) {
					List<String> fields = ((ITabular) inputElement).getTableDataModel().getFieldIds();
					return fields.toArray(new String[fields.size()]);
				}
				return new Object[0];
			}
		});
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(baseElement.getDataset());
		// Only a List value is checked; ids that are not among the table's rows are ignored by the
		// viewer.
		if (obj instanceof List) {
			viewer.setCheckedElements(((List<?>) obj).toArray());
		}
		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// a new list each time, so the element sees a change
				List<String> fields = new LinkedList<String>();
				for (Object field : viewer.getCheckedElements()) {
					// The cast holds because the content provider supplies only strings.
					fields.add((String) field);
				}
				setProperty(fields);
			}
		});
	}
}
