/*
 * Lets the user pair source columns with an operation and collects each pair as a string map that
 * describes a new field. Add builds one map for each selected column and stores it in currentValue
 * under a key made from the original field and the operation. Remove deletes entries by that same
 * key. Both actions refresh the chosen list from currentValue and then notify modify listeners,
 * and getCurrentValue hands the maps out as a list. setChoices must be called before
 * createInputControl, while setFields may be called before or after it.
 */
package ncsa.analysis.ui.fields;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.eclipse.core.forms.fields.SectionFormField;
import ncsa.eclipse.core.providers.StringArrayContentProvider;
import ncsa.eclipse.core.providers.StructuredContentAdapter;
import ncsa.eclipse.core.utils.FormUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This class provides a widget for aggregating a few items of information 
 * used in generating new fields for tabular data.  It converts the choices
 * selected into a list of map statements and makes those available as
 * parameters.
 */
public class NewFieldInfoField extends SectionFormField {

	private final Logger logger = Logger.getLogger(this.getClass());

	// These constants represent the entries in the map statements
	// constructed to describe the fields to generate.
	public static final String FIELD_ID = "field_name"; // The new name for
														// the field
	public static final String FIELD_TYPE = "field_type"; // The data type
	public static final String NILLABLE = "nillable"; // A boolean true or
														// false
	public static final String LENGTH = "length"; // Field length
	public static final String ORIGINAL_FIELD = "original_field"; // The field
																	// being
																	// operated
																	// on
	public static final String SELECT_CHOICE = "operation"; // The operation
															// to perform
	private static final String TYPE_DOUBLE = "java.lang.Double";

	/**
	 * True only while setCurrentValue is loading a value, so fireModifyListeners stays silent
	 * during a programmatic load.
	 */
	private boolean isUpdating;
	List<ModifyListener> listeners = new LinkedList<ModifyListener>();

	/**
	 * Keyed by getFieldKey, so one column combined with one operation holds at most one entry, and
	 * adding the same pair again replaces the earlier map.
	 */
	private Map<String, Map<String, String>> currentValue = new HashMap<String, Map<String, String>>();

	private String choices[];
	private String fields[];

	private ListViewer fieldList;
	private ListViewer chosenList;
	private Button addButton;
	private Button removeButton;

	private CCombo opCombo;

	@Override
	protected Control createInputControl(Composite parent) {
		Composite composite = FormUtils.createFillingComposite(getToolkit(),
				parent, 1, 4);

		// Set on both list viewers, so each gets the same 100-pixel height hint and two-row span.
		final GridData listGridData = new GridData(GridData.FILL_HORIZONTAL);
		listGridData.grabExcessHorizontalSpace = true;
		listGridData.heightHint = 100;
		listGridData.grabExcessVerticalSpace = true;
		listGridData.horizontalSpan = 1;
		listGridData.verticalSpan = 2;

		int style = SWT.V_SCROLL | SWT.MULTI
				| getToolkit().getBorderStyle();

		// A single listener watches both lists and the combo, and recomputes whether Add and
		// Remove are enabled.
		MyButtonEnablementListener theListener = new MyButtonEnablementListener();

		// List
		fieldList = new ListViewer(composite, style);
		fieldList.getControl().setLayoutData(listGridData);

		fieldList.setContentProvider(new StringArrayContentProvider());
		// If fields is set later, setFields pushes the new array into this viewer.
		fieldList.setInput(fields);

		fieldList.getControl().setData(FormToolkit.KEY_DRAW_BORDER,
				FormToolkit.TEXT_BORDER);

		fieldList.addSelectionChangedListener(theListener);

		// Operation
		GridData gridData = new GridData();
		opCombo = new CCombo(composite, getToolkit().getBorderStyle());
		opCombo.setLayoutData(gridData);
		opCombo.setItems(choices);
		opCombo.addSelectionListener(theListener);
		// Preselecting the first choice gives Add an operation even if the user never touches the
		// combo; an empty array is only logged.
		if (choices.length > 0) {
			opCombo.setText(choices[0]);
		} else {
			logger.error("No choices provided for field selection");
		}

		// Add into field
		gridData = new GridData();
		addButton = FormUtils.createButton(getToolkit(), composite, Messages
				.getString("NewFieldInfoField.Add"), null, SWT.PUSH, 1, null);

		addButton.setLayoutData(gridData);
		addButton.addSelectionListener(new MyAddButtonListener());

		// New field list

		chosenList = new ListViewer(composite, style);
		chosenList.getControl().setLayoutData(listGridData);

		chosenList.setContentProvider(new MyChosenContentProvider());
		chosenList.setLabelProvider(new MyChosenLabelProvider());
		// MyChosenContentProvider returns no elements for anything but a Map, so this array shows
		// an empty list until updateUI sets currentValue as the input.
		chosenList.setInput(new String[0]);

		chosenList.getControl().setData(FormToolkit.KEY_DRAW_BORDER,
				FormToolkit.TEXT_BORDER);

		chosenList.addSelectionChangedListener(theListener);

		// Label
		FormUtils.createLabel(getToolkit(), composite, "", SWT.NONE, 1);

		// Remove from new fields
		removeButton = FormUtils.createButton(getToolkit(), composite, Messages
				.getString("NewFieldInfoField.Remove"), null, SWT.PUSH, 1,
				null);
		removeButton.setLayoutData(gridData);
		removeButton.addSelectionListener(new MyRemoveButtonListener());

		// Runs last because it reads the selections of both viewers and enables both buttons, so
		// all four must exist by now; with nothing selected, both buttons start disabled.
		theListener.setButtonEnablement();
		getToolkit().adapt(composite);
		getToolkit().paintBordersFor(composite);
		return composite;
	}

	@Override
	public void addModifyListener(ModifyListener listener) {
		listeners.add(listener);

	}

	private void fireModifyListeners() {
		if (!isUpdating) {
			for (ModifyListener listener : listeners) {
				// Listeners receive a null event, so they learn only that something changed and
				// must read getCurrentValue to see what.
				listener.modifyText(null);
			}
		}

	}

	@Override
	public Object getCurrentValue() {

		// A fresh list is built on each call, but the maps in it are the stored ones; their order
		// follows HashMap iteration, not the order in which they were added.
		List<Map<String, String>> result = new ArrayList<Map<String, String>>(currentValue.size());

		result.addAll(currentValue.values());

		return result;
	}

	@Override
	public void setCurrentValue(Object value) {
		if (value instanceof List) {
			try {
				isUpdating = true;

				// Replaces the content rather than merging into it, while a value that is not a
				// List is ignored and the previous content is kept.
				currentValue.clear();

				for (Object object : (List) value) {
					if (object instanceof Map) {

						Map map = (Map) object;

						// Each map is keyed by its own original_field and operation entries, so
						// two incoming maps with the same pair collapse into the last one.
						currentValue.put(getFieldKey(map), map);
					}
				}

				updateUI();
			} finally {
				isUpdating = false;
			}
		}
	}

	/**
	 * @param choices
	 *            The choices to set.
	 */
	public void setChoices(String[] choices) {
		this.choices = choices;
	}

	/**
	 * @param fields
	 *            The fields to set.
	 */
	public void setFields(String[] fields) {
		this.fields = fields;

		// Guards calls made before createInputControl; the array is kept and passed to the viewer
		// when it is created.
		if (fieldList != null) {
			fieldList.setInput(fields);
		}
	}

	private void updateUI() {
		// Passing the map itself as input makes MyChosenContentProvider show one row for each
		// stored field description.
		chosenList.setInput(currentValue);
	}

	public String getFieldKey(Map<String, String> map) {
		// For example, original_field "Population" with operation "Mean" gives "Population: Mean";
		// a missing entry appears as "null".
		return map.get(ORIGINAL_FIELD) + ": " + map.get(SELECT_CHOICE);

	}

	public String generateNewFieldId(String originalField, String operation) {
		// Takes up to three characters of the operation and up to six of the field, lower-cased
		// and joined by an underscore: "Mean" with "Population" gives "mea_popula", and "Max" with
		// "ID" gives "max_id".
		return operation.substring(0, Math.min(3, operation.length()))
				.toLowerCase()
				+ "_"
				+ originalField.substring(0, Math.min(6, originalField.length()))
						.toLowerCase();
	}

	private class MyAddButtonListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		public void widgetSelected(SelectionEvent e) {

			IStructuredSelection selection = (IStructuredSelection) fieldList
					.getSelection();

			if (selection.size() > 0) {
				for (Object object : selection.toList()) {
					String originalField = object.toString();
					String operation = opCombo.getText();

					// Type, nillability and length are the same for every added field: a Double
					// that may be null, with length "10", all stored as strings.
					Map map = new HashMap();

					map.put(FIELD_ID, generateNewFieldId(originalField,
							operation));
					map.put(FIELD_TYPE, TYPE_DOUBLE);
					map.put(SELECT_CHOICE, operation);
					map.put(NILLABLE, "true");
					map.put(LENGTH, Integer.valueOf(10).toString());
					map.put(ORIGINAL_FIELD, originalField);

					currentValue.put(getFieldKey(map), map);

				}

				updateUI();
				// Listeners are notified once per click, not once for each added field.
				fireModifyListeners();

			}
		}
	}

	private class MyButtonEnablementListener implements
			ISelectionChangedListener, SelectionListener {

		public void setButtonEnablement() {

			IStructuredSelection selection = (IStructuredSelection) fieldList
					.getSelection();

			addButton.setEnabled(selection.size() > 0);

			selection = (IStructuredSelection) chosenList.getSelection();

			removeButton.setEnabled(selection.size() > 0);
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			setButtonEnablement();
		}

		public void widgetSelected(SelectionEvent e) {
			setButtonEnablement();
		}

		public void selectionChanged(SelectionChangedEvent event) {
			setButtonEnablement();
		}

	}

	private class MyChosenContentProvider extends StructuredContentAdapter {

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Map<?, ?>) {
				// Values rather than keys are shown, so each row is a field-description map and
				// the remove listener gets maps back from the selection.
				return ((Map) inputElement).values().toArray();
			}

			return new Object[0];
		}
	}

	private class MyChosenLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {

			if (element == null) {
				return "";
			} else if (element instanceof Map) {
				Map elementMap = (Map) element;

				Object originalField = elementMap
						.get(NewFieldInfoField.ORIGINAL_FIELD);

				Object operation = elementMap
						.get(NewFieldInfoField.SELECT_CHOICE);

				// Builds the same "field: operation" text as getFieldKey, so the text a user sees
				// matches the key used to remove the entry.
				return originalField + ": " + operation;

			} else {
				return element.toString();
			}

		}

	}

	private class MyRemoveButtonListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}

		public void widgetSelected(SelectionEvent e) {
			IStructuredSelection selection = (IStructuredSelection) chosenList
					.getSelection();

			if (selection.size() > 0) {
				for (Object object : selection.toList()) {

					if (object instanceof Map<?, ?>) {

						Map selectedMap = (Map<?, ?>) object;

						// The key is recomputed from the map's own entries, which matches the
						// stored key because entries are stored under exactly this value.
						String fieldKey = getFieldKey(selectedMap);

						currentValue.remove(fieldKey);
					} else {
						logger.error("Error: Non-map in chosen fields side");
					}
				}

				updateUI();
				fireModifyListeners();

			}
		}

	}
}
