/*
 * Runs a single-page wizard in which the user builds a filter for a table. On finish the page's
 * settings are saved and the filter the page assembles is kept for the caller to read through
 * getMatchFilter.
 */
package ncsa.gis.ui.tableview.filter;

import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.ui.UIPlugin;
import ncsa.tools.common.types.filters.MatchFilter;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard to create a new table filter
 *
 */
public class CreateTableFilterWizard extends Wizard {
	private final Logger logger = Logger.getLogger(getClass());

	protected MainTableFilterPage inputPage;
	/**
	 * Stays null until the wizard finishes, and is also null if the page could not build the
	 * filter.
	 */
	private MatchFilter matchFilter;
	private final ITableDataModel table;

	public CreateTableFilterWizard(final ITableDataModel table) {
		this.table = table;
	}

	@Override
	public void addPages() {
		inputPage = new MainTableFilterPage(UIPlugin.getDefault(), table);
		addPage(inputPage);
	}

	@Override
	public boolean performFinish() {
		inputPage.saveSettings();
		matchFilter = inputPage.getMatchFilter();
		return true;
	}

	public MatchFilter getMatchFilter() {
		return matchFilter;
	}
}
