/*
 * Wizard page that offers, in a combo, the distinct values of one table field so the user can pick
 * a filter value instead of typing it. The combo is registered as a history combo under KEY_VALUE,
 * the key the owning wizard uses to read the chosen value back after saveSettings. A unique-value
 * content provider built for the field name fills the combo from the table input.
 */
package ncsa.gis.ui.tableview.filter;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.ui.providers.UniqueValueContentProvider;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Main page of a wizard for choosing a filter value from our list of possible
 * values
 * 
 */
public class FieldUniqueValueMainPage extends BasePage {
	private final Logger logger = Logger.getLogger(getClass());

	public static final String KEY_PAGE = FieldUniqueValueMainPage.class.getName();
	/**
	 * Settings key shared with FieldUniqueValueWizard, which reads the chosen value by it.
	 */
	public static final String KEY_VALUE = "KEY_VALUE";

	private final ITableDataModel table;
	private final String fieldName;

	private ComboViewer viewer;

	public FieldUniqueValueMainPage(final AbstractUIPlugin plugin,
			final ITableDataModel table, final String fieldName) {
		super(plugin, "Select Unique Name");
		this.table = table;
		this.fieldName = fieldName;

		setTitle("Select Value");
		setDescription("Choose a value from the list below");
	}

	public void createControl(final Composite parent) {
		Composite composite = EclipseUtils.createFormishContainer(parent);

		createCombo(composite);

		setControl(composite);
	}

	private Combo createCombo(final Composite parent) {
		final UniqueValueContentProvider provider = new UniqueValueContentProvider(
				fieldName);
		final Combo combo = registerHistoryCombo(parent, KEY_VALUE, "Value");
		viewer = new ComboViewer(combo);
		viewer.setContentProvider(provider);
		viewer.setLabelProvider(new LabelProvider());
		// The table is the viewer input, and the provider built for fieldName derives the listed
		// values from it.
		viewer.setInput(table);
		// The initial value is selected as one element.
		viewer.setSelection(new StructuredSelection(provider.getInitialValue()));

		return combo;
	}

	protected void dialogModified() {
	}
}
