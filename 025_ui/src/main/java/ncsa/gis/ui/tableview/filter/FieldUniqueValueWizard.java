/*
 * Wraps FieldUniqueValueMainPage in a wizard for one field of a table. On finish it saves the page
 * settings and keeps the picked value, which the statement page then writes into its value combo.
 */
package ncsa.gis.ui.tableview.filter;

import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.ui.UIPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

public class FieldUniqueValueWizard extends Wizard {
	private final Logger logger = Logger.getLogger(getClass());

	private final ITableDataModel table;
	private final String fieldName;
	private FieldUniqueValueMainPage inputPage;
	/**
	 * Stays null until the wizard finishes; cancelling leaves it null.
	 */
	private String value;

	public FieldUniqueValueWizard(final ITableDataModel table,
			final String fieldName) {
		this.table = table;
		this.fieldName = fieldName;

	}

	@Override
	public void addPages() {
		inputPage = new FieldUniqueValueMainPage(UIPlugin.getDefault(), table,
				fieldName);
		addPage(inputPage);
	}

	@Override
	public boolean performFinish() {
		inputPage.saveSettings();
		value = inputPage.getValue(FieldUniqueValueMainPage.KEY_VALUE);
		return true;
	}

	public String getValue() {
		return value;
	}
}
