/*
 * Wizard page for composing one filter statement from three inputs: a field chosen from the
 * table's field ids, a comparator, and a value typed into a history combo. A search button opens
 * FieldUniqueValueWizard for the selected field and copies the picked value into the value combo.
 * getStatement reads the three selections, turns the value into a number when it parses as one,
 * and converts the comparator code to text through MatchUtils to build the MatchStatement.
 */
package ncsa.gis.ui.tableview.filter;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.ui.UIPlugin;
import ncsa.gis.ui.providers.FilterComparatorContentProvider;
import ncsa.gis.ui.providers.FilterComparatorLabelProvider;
import ncsa.gis.util.MatchUtils;
import ncsa.tools.common.types.filters.MatchStatement;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Page for entering a table statement
 * 
 */
public class MainTableFilterStatementPage extends BasePage {
	private final Logger logger = Logger.getLogger(getClass());

	public static final String KEY_PAGE = MainTableFilterStatementPage.class
			.getName();
	/**
	 * Settings keys under which the field, comparator and value combos are registered; the value
	 * combo's control is later fetched again by KEY_VALUE.
	 */
	public static final String KEY_FIELD = "KEY_FIELD";
	public static final String KEY_COMPARATOR = "KEY_COMPARATOR";
	public static final String KEY_VALUE = "KEY_VALUE";

	private final ITableDataModel table;
	protected ComboViewer viewer;
	private ComboViewer comparatorViewer;
	private ComboViewer fieldViewer;

	public MainTableFilterStatementPage(final AbstractUIPlugin plugin,
			final ITableDataModel table) {
		super(plugin, "PageName");

		this.table = table;

		setTitle("Create Statement");
		setDescription("Create a new statement");
	}

	public void createControl(final Composite parent) {
		final Composite composite = EclipseUtils.createFormishContainer(parent,
				3, true, SWT.NONE);

		createFieldCombo(composite);
		createComparatorCombo(composite);
		registerHistoryCombo(composite, KEY_VALUE, "Name");
		EclipseUtils.createButton(composite, UIPlugin.getImage("search.gif"),
				SWT.PUSH, 1, new MySelectionListener());
		setControl(composite);
	}

	private Combo createComparatorCombo(final Composite parent) {
		final FilterComparatorContentProvider provider = new FilterComparatorContentProvider();
		final Combo combo = registerHistoryCombo(parent, KEY_COMPARATOR,
				"comparator", "", true, 2);
		comparatorViewer = new ComboViewer(combo);
		comparatorViewer.setContentProvider(provider);
		comparatorViewer.setLabelProvider(new FilterComparatorLabelProvider());
		// The comparator list is derived from the wizard as input; getComparator casts the
		// selected element to Short, so the provider's elements must be Short codes.
		comparatorViewer.setInput(getWizard());
		comparatorViewer.setSelection(new StructuredSelection(provider
				.getInitialValue()));

		return combo;
	}

	private Combo createFieldCombo(final Composite parent) {
		final ArrayContentProvider provider = new ArrayContentProvider();
		final Combo combo = registerHistoryCombo(parent, KEY_FIELD, "field",
				"", true, 2);
		fieldViewer = new ComboViewer(combo);
		fieldViewer.setContentProvider(provider);
		// The field list needs at least one id, because the first one is preselected.
		fieldViewer.setInput(table.getFieldIds().toArray());
		fieldViewer.setSelection(new StructuredSelection(table.getFieldIds()
				.get(0)));

		return combo;
	}

	protected void dialogModified() {
	}

	public String getSelectedField() {
		return (String) ((IStructuredSelection) fieldViewer.getSelection())
				.getFirstElement();
	}

	public short getComparator() {
		// Requires a selected comparator, because the Short is unboxed to a short.
		return (Short) ((IStructuredSelection) comparatorViewer.getSelection())
				.getFirstElement();
	}

	public String getValue() {
		return getValue(KEY_VALUE);
	}

	public MatchStatement getStatement() {
		final Object obj = getValue();
		Object val = obj;
		try {
			// Text that parses as a number is passed on as a Double, e.g. "42" becomes 42.0; "abc"
			// throws NumberFormatException and the original string is kept.
			val = Double.parseDouble(val.toString());
		} catch (final NumberFormatException e) {
			val = obj;
		}
		return new MatchStatement(getSelectedField(), val,
				MatchUtils.filterTypeToString(getComparator()));
	}

	private class MySelectionListener extends SelectionAdapter {
		public void widgetSelected(final SelectionEvent event) {
			// Lists the unique values of whichever field is selected at click time; on cancel the
			// value combo keeps its text, otherwise the text is overwritten with the chosen value.
			final FieldUniqueValueWizard wizard = new FieldUniqueValueWizard(
					table, getSelectedField());
			final WizardDialog dialog = new WizardDialog(getWizard()
					.getContainer().getShell(), wizard);
			if (dialog.open() == Window.CANCEL) {
				return;
			}
			final String value = wizard.getValue();
			((Combo) getControl(KEY_VALUE)).setText(value);
		}
	}
}
