/*
 * Wizard page where the user collects filter statements in a list editor and gets back a single
 * filter that joins them. Adding an entry opens CreateTableStatementWizard in a nested dialog and
 * stores the resulting expression string. getMatchFilter concatenates all listed strings with
 * logical AND and parses the text through FilterUtils.
 */
package ncsa.gis.ui.tableview.filter;

import ncsa.eclipse.core.types.CoreListEditor;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.datasets.tablemodels.ITableDataModel;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.util.FilterUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MainTableFilterPage extends BasePage {
	private final Logger logger = Logger.getLogger(getClass());

	public static final String KEY_PAGE = MainTableFilterPage.class.getName();

	private ITableDataModel table;
	private CoreListEditor editor;

	public MainTableFilterPage(final AbstractUIPlugin plugin,
			final ITableDataModel table) {
		super(plugin, "PageName");
		this.table = table;

		setTitle("Select Fields by Filter");
		setDescription("Create a new Filter for the fields you want to select");
	}

	public void createControl(final Composite parent) {
		final Composite composite = EclipseUtils.createFormishContainer(parent,
				6, true, SWT.NONE);
		editor = new CoreListEditor("Statements", "statements", composite) {
			@Override
			protected String getNewInputObject() {
				final CreateTableStatementWizard wizard = new CreateTableStatementWizard(
						table);
				final WizardDialog dialog = new WizardDialog(getWizard()
						.getContainer().getShell(), wizard);

				// A cancelled statement dialog yields null instead of an expression string.
				if (dialog.open() == Window.CANCEL) {
					return null;
				}
				return wizard.getStatementString();
			}
		};

		setControl(composite);
	}

	@Override
	protected void dialogModified() {
	}

	/**
	 * Get our match filter
	 * 
	 * @return the match filter
	 */
	public MatchFilter getMatchFilter() {
		try {
			final String[] values = editor.getListValues();
			final StringBuffer buff = new StringBuffer();
			for (int i = 0; i < values.length; i++) {
				buff.append(values[i]);
				// The separator goes only between entries: s1, s2, s3 become "s1 && s2 && s3", and
				// a single entry is passed as is.
				if (i + 1 < values.length) {
					buff.append(" && ");
				}
			}
			return FilterUtils.buildFilter(buff.toString());
		} catch (final Throwable e) {
			logger.error("Failed", e);
			return null;
		}
	}
}
