/*
 * Builds an expandable "Summarization Properties" section for a SummaryTableReportElement, with
 * one row per field: the field name followed by sum, count and mean checkboxes. The edited
 * property is a map from field id to the list of checked feature names, and each checkbox toggle
 * updates that map and stores it again through setProperty. A listener registered in the
 * constructor rebuilds the rows when the element fires "fieldIds", but only after wrappedBuild has
 * created the section. dispose unregisters it.
 */
package ncsa.gis.reports.ui.editor.propertybuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.SummaryTableReportElement;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;

public class SummaryMapPropertyBuilder extends BasePropertyBuilder {

	private ComboViewer viewer;

	private PropertyChangeListener listener;

	/**
	 * Null until wrappedBuild runs; the listener ignores field changes until then.
	 */
	private Section section;
	
	/**
	 * Holds the current rows and is replaced wholesale on each rebuild.
	 */
	private Composite composite;

	public SummaryMapPropertyBuilder(String name, BaseReportElement element) {
		
		super(name, element);
		this.listener = new MyPropertyChangeListener();
		element.addPropertyChangeListener(listener);
	}

	@Override
	public void dispose() {
		this.baseElement.removePropertyChangeListener(listener);
	}

	@Override
	protected void wrappedBuild(Composite body, Object obj) {

		// set section title
		section = toolkit.createSection(body, ExpandableComposite.TWISTIE
				| ExpandableComposite.TITLE_BAR
				| ExpandableComposite.EXPANDED);
		section.setText("Summarization Properties");
		// GridData.FILL_HORIZONTAL
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Spans five grid columns so the section takes a full row of the property form.
		gd.horizontalSpan = 5;
		section.setLayoutData(gd);

		// no fields to summarize yet
		List<String> fields = ((SummaryTableReportElement)baseElement).getFieldIds();
		// baseElement must be a SummaryTableReportElement or the cast above throws; a null field
		// list leaves the section empty until a fieldIds event arrives.
		if(fields == null){
			return;
		}
		createRows(fields);

	}

	private void createRows(List<String> fields) {

		// Drops the old rows first, so a rebuild does not stack a second grid of checkboxes into
		// the section.
		if(composite != null){
			composite.dispose();
		}
		
		// set up composite (to hold the checkboxes)
		GridLayout layout = new GridLayout();
		// Four columns, the field label plus three checkboxes, so each field fills exactly one
		// row.
		layout.numColumns = 4;
		composite = toolkit.createComposite(section);
		composite.setLayout(layout);
		section.setClient(composite);

		// create checkboxes
		for (String field : fields) {
			createRow(composite, field);
		}

		// lay out section elements
		section.layout();
		// Reflows the whole form because the section's height changes with the number of fields.
		form.reflow(true);
	}

	private void createRow(Composite composite, String field) {
		Label label = toolkit.createLabel(composite, field);
		label.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, true));
		createButton(composite, field, "sum");
		createButton(composite, field, "count");
		createButton(composite, field, "mean");
	}

	private void createButton(Composite composite, final String field,
			final String feature) {
		// The checkbox text is the same feature string that gets stored in the map.
		Button button = toolkit.createButton(composite, feature, SWT.CHECK);
		button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				Button widget = (Button) arg0.widget;
				// The property is expected to be a Map<String, List<String>> or null.
				Map<String, List<String>> map = (Map<String, List<String>>) getProperty();
				if (map == null) {
					// Checking "sum" on field "area" with no stored map yields {area=[sum]}.
					// Unchecking it later leaves {area=[]}, because the key stays with an empty
					// list.
					map = new HashMap<String, List<String>>();
				}
				List<String> features = map.get(field);

				// handle check/uncheck
				if (features == null) {
					features = new LinkedList<String>();
					map.put(field, features);
				}
				if (widget.getSelection()) {
					// Guards against listing a feature twice if the map already holds it.
					if (!features.contains(feature)) {
						features.add(feature);
						setProperty(map);
					}
				} else {
					features.remove(feature);
					setProperty(map);
				}
			}
		});

		// Initial state: the box starts checked only when the stored map already lists this
		// feature for this field.
		Map<String, List<String>> map = (Map<String, List<String>>) getProperty();
		if (map == null)
			return;
		List<String> features = map.get(field);
		if (features != null && features.contains(feature)) {
			button.setSelection(true);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Private classes

	private class MyPropertyChangeListener implements PropertyChangeListener {
		@SuppressWarnings("unchecked")
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getPropertyName().equals("fieldIds") && section != null) {
				List<String> fields = (List<String>) event.getNewValue();
				// A null field list rebuilds with no rows, clearing the section.
				createRows(fields == null ? new LinkedList<String>() : fields);
			}
		}
	}
}
