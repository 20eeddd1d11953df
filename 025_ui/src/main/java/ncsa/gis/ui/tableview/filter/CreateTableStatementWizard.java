/*
 * Runs a single-page wizard in which the user composes one filter statement (field, comparator,
 * value) for a table, and keeps the statement built on finish.
 */
package ncsa.gis.ui.tableview.filter;

import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.gis.ui.UIPlugin;
import ncsa.tools.common.types.filters.MatchStatement;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard to create a new table filter statement
 *
 */
public class CreateTableStatementWizard extends Wizard {
	private final Logger logger = Logger.getLogger(getClass());

	protected MainTableFilterStatementPage inputPage;
	private MatchStatement statement;
	private final ITableDataModel table;

	public CreateTableStatementWizard(final ITableDataModel table) {
		this.table = table;
	}

	@Override
	public void addPages() {
		inputPage = new MainTableFilterStatementPage(UIPlugin.getDefault(),
				table);
		addPage(inputPage);
	}

	@Override
	public boolean performFinish() {
		inputPage.saveSettings();
		statement = inputPage.getStatement();
		return true;
	}

	public MatchStatement getStatement() {
		return statement;
	}

	/**
	 * Only usable after a successful finish, because the statement is assigned in performFinish;
	 * the filter page calls it only after the dialog was not cancelled.
	 */
	public String getStatementString() {
		return statement.toExpressionString();
	}
}
