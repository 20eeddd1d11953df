/*
 * Shows a label and a combo listing the field ids of the report element's dataset, and stores the
 * field the user picks as this builder's property. The constructor registers a listener on the
 * element, so that a "dataset" change replaces the combo's input and reselects the stored field.
 * dispose removes that listener. The listener does nothing until wrappedBuild has created the
 * viewer.
 */
package ncsa.gis.reports.ui.editor.propertybuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.gis.datasets.tablemodels.ITabular;
import ncsa.gis.report.elements.BaseReportElement;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * This is a common component that renders a field selection
 * combobox.
 *
 */
public class SingleFieldSelectorPropertyBuilder extends BasePropertyBuilder {

	/**
	 * Null until wrappedBuild runs, which is why the property listener checks it before use.
	 */
	private ComboViewer viewer;
	/**
	 * Built during field initialization, so the constructor registers the same instance that
	 * dispose later removes.
	 */
	private PropertyChangeListener listener = new MyPropertyChangeListener();
	private String labelText = "Field";

	public SingleFieldSelectorPropertyBuilder(String name, String xlabel,
			BaseReportElement element) {
		super(name, element);
		this.labelText = xlabel;
		// Registered for the builder's whole life, not only while the widgets exist, so dispose
		// must be called to unregister it.
		element.addPropertyChangeListener(listener);
	}

	@Override
	public void dispose() {
		this.baseElement.removePropertyChangeListener(listener);
	}

	@Override
	protected void wrappedBuild(Composite body, Object obj) {

		// create a label
		toolkit.createLabel(body, labelText);

		// create combo dropdown
		Combo combo = new Combo(body, SWT.FLAT);
		// GridData.FILL_HORIZONTAL
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Spans four grid columns beside the one-column label.
		gd.horizontalSpan = 4;
		combo.setLayoutData(gd);

		viewer = new ComboViewer(combo);
		viewer.setContentProvider(new StructuredContentAdapter() {

			@Override
			public Object[] getElements(Object inputElement) {
				// Any non-ITabular input, such as the "NONE" string used when there is no dataset,
				// yields a single placeholder entry.
				if (inputElement instanceof ITabular) {
					List<String> fields = ((ITabular) inputElement)
							.getTableDataModel().getFieldIds();
					// An empty field list also gets a placeholder, so the combo always has at
					// least one entry.
					if (fields.size() > 0) {
						return fields.toArray(new String[fields.size()]);
					} else {
						return new String[] { "No fields in dataset" };
					}
				} else {
					return new String[] { "No datset selected" };
				}
			}
		});
		viewer.setLabelProvider(new LabelProvider());
		// A plain string input sends the content provider down its no-dataset branch.
		viewer.setInput((baseElement.getDataset() != null) ? baseElement
				.getDataset() : "NONE");
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// First element of the current selection, or null when nothing is selected; for
				// example, picking the "No fields in dataset" placeholder fails the field-id check
				// below and stores nothing.
				String field = (String) ((IStructuredSelection) viewer
						.getSelection()).getFirstElement();
				// a field the list doesn't offer (no dataset yet) leaves the element's own
				if (field != null && viewer.getInput() instanceof ITabular
						&& ((ITabular) viewer.getInput()).getTableDataModel()
								.getFieldIds().contains(field))
					setProperty(field);
			}
		});
		
		// Restores a previously stored field when the widgets are rebuilt.
		if (getProperty() != null) {
			viewer.setSelection(new StructuredSelection(getProperty()));
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Private classes

	private class MyPropertyChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Only dataset changes matter here, and only once wrappedBuild has created the viewer.
			if (event.getPropertyName().equals("dataset") && viewer != null) {
				viewer.setInput(event.getNewValue());
				viewer.refresh();
				// Reselects the stored field against the new dataset's field list.
				if (getProperty() != null)
					viewer.setSelection(new StructuredSelection(getProperty()));
			}
		}
	}

}
