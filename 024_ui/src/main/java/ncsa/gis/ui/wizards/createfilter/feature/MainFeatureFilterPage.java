/*
 * Collects filter statements for a list of features and combines them into a MatchFilterMap. Each
 * new list entry comes from a CreateFeatureStatementWizard dialog, which returns the statement as
 * an expression string. getMatchFilterMap joins all entries with && into one expression, builds a
 * MatchFilter from it with FilterUtils.buildFilter, and wraps that filter in a PropertyMatch
 * inside a new MatchFilterMap.
 */
package ncsa.gis.ui.wizards.createfilter.feature;

import java.util.List;

import ncsa.eclipse.core.types.CoreListEditor;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.map.MatchFilterMap;
import ncsa.gis.map.PropertyMatch;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.util.FilterUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.geotools.feature.Feature;

public class MainFeatureFilterPage extends BasePage {
	private final Logger logger = Logger.getLogger(getClass());

	public static final String KEY_PAGE = MainFeatureFilterPage.class.getName();

	private List<Feature> features;

	private CoreListEditor editor;
	/***************************************************************************
	 * Constructor.
	 * 
	 * @param features # features the filter is built for
	 */
	public MainFeatureFilterPage(AbstractUIPlugin plugin, List<Feature> features) {
		super(plugin, "PageName");
		this.features = features;

		setTitle(Messages.getString("MainFeatureFilterPage.createFilter"));
		setDescription(Messages.getString("MainFeatureFilterPage.createNewFeatureFilter"));
	}

	/***************************************************************************
	 * Creates the page controls.
	 */
	public void createControl(Composite parent) {

		Composite container = EclipseUtils.createFormishContainer(parent, 6, true, 0);

		editor = new CoreListEditor(Messages.getString("MainFeatureFilterPage.filterStatements"), Messages.getString("MainFeatureFilterPage.filterStatements"), container) {
			@Override
			protected String getNewInputObject() {
				// Runs the statement wizard over the same features; a cancelled dialog yields null
				// instead of a statement string.
				CreateFeatureStatementWizard w = new CreateFeatureStatementWizard(MainFeatureFilterPage.this.features);
				WizardDialog wizardDialog = new WizardDialog(MainFeatureFilterPage.this.getWizard().getContainer().getShell(), w);
				if (wizardDialog.open() == Window.CANCEL) {
					return null;
				}
				// The statement wizard only finishes when it has built a non-null statement, so
				// getStatementString has a statement to format here.
				return w.getStatementString();
			}
		};

		// Finalize the page
		setControl(container);

	}

	@Override
	protected void dialogModified() {

	}

	public MatchFilterMap getMatchFilterMap() {
		try {
			// createControl must have run first, because the editor is created there. For entries
			// a, b and c the loop produces "a && b && c", with no separator after the last entry.
			String[] statements = editor.getListValues();
			StringBuffer expression = new StringBuffer();
			// Join all statements with a logical AND
			for (int i = 0; i < statements.length; i++) {
				expression.append(statements[i]);
				if (i + 1 < statements.length) {
					expression.append(" && ");
				}
			}
			MatchFilter filter = FilterUtils.buildFilter(expression.toString());
			PropertyMatch match = new PropertyMatch();
			match.setMatchFilter(filter);
			MatchFilterMap map = new MatchFilterMap();
			map.addPropertyMatch(match);
			return map;
		} catch (Throwable e) {
			logger.error("Failed", e);
			return null;
		}
	}
}
