/*
 * Wizard page that edits a filter as a list of statement strings and turns the list into a
 * MatchFilterFilter. New entries come from a CreateStatementWizard dialog run for the page's
 * layer. An incoming MatchFilterFilter seeds the list with the sorted statements of its first
 * clause. getFilter joins the entries with " && " and hands the string to FilterUtils.buildFilter.
 */
package ncsa.gis.ui.wizards.createfilter;

import java.util.List;

import ncsa.eclipse.core.types.CoreListEditor;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.eclipse.core.wizards.BasePage;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.MatchFilterFilter;
import ncsa.tools.common.types.filters.MatchClause;
import ncsa.tools.common.types.filters.MatchFilter;
import ncsa.tools.common.util.FilterUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.opengis.filter.Filter;

public class MainFilterPage extends BasePage
{
    private final Logger logger = Logger.getLogger(getClass());

    public static final String KEY_PAGE = MainFilterPage.class.getName();

    private final Filter filter;

    private CoreListEditor editor;

    private final GISMapLayer layer;

    public MainFilterPage(AbstractUIPlugin plugin, GISMapLayer layer, Filter filter)
    {
        super(plugin, Messages.getString("MainFilterPage.createFilterName"));
        this.layer = layer;
        this.filter = filter;
        setTitle(Messages.getString("MainFilterPage.createFilterTitle"));
        setDescription(Messages.getString("MainFilterPage.createFilterDescription"));
    }

    public void createControl(Composite parent)
    {
        Composite container = EclipseUtils.createFormishContainer(parent, 6, true,0);
        editor = new CoreListEditor(Messages.getString("MainFilterPage.coreListEditorName"), Messages.getString("MainFilterPage.coreListEditorFilters"), container)
        {
            protected String getNewInputObject()
            {
                // Cancelling the statement dialog returns null rather than a statement string.
                CreateStatementWizard wiz = new CreateStatementWizard(MainFilterPage.this.layer);
                WizardDialog dlg = new WizardDialog(MainFilterPage.this.getWizard().getContainer().getShell(), wiz);
                if (dlg.open() == Window.CANCEL)
                    return null;
                return wiz.getStatementString();
            }
        };
        
		// A non-null filter of any other type leaves the list empty without logging; only a null
		// filter is logged.
		if (filter != null) {

			if (filter instanceof MatchFilterFilter) {
				MatchFilterFilter mf = (MatchFilterFilter) filter;
				logger.debug("Filter: " + mf.getMatchFilter().toExpressionString());
				
				List<MatchClause> clauses = mf.getMatchFilter().getClauses();
		
				if (!clauses.isEmpty()) {
		
					// Only display the first clause.
					MatchClause clause = clauses.get(0);
		
					List<String> statements = clause.getSortedStatements();
		
					// Each sorted statement becomes one list entry, in the order
					// getSortedStatements returns them.
					for (int i = 0; i < statements.size(); i++)
					editor.getListControl(container).add(statements.get(i));
				}
			}
		} 
		else {
			logger.debug("Incoming filter is null");
		}

        setControl(container);
    }

    protected void dialogModified()
    {
    }

    public Filter getFilter()
    {
        try
        {
            // Entries are joined in list order, with " && " only between neighbours. For example,
            // ["a = 1", "b > 2"] becomes "a = 1 && b > 2", and an empty list becomes the empty
            // string.
            String[] values = editor.getListValues();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < values.length; i++)
            {
                sb.append(values[i]);
                if (i + 1 < values.length)
                    sb.append(" && ");
            }
            MatchFilter matchFilter = FilterUtils.buildFilter(sb.toString());
            return new MatchFilterFilter(matchFilter);
        }
        catch (Throwable e)
        {
            // Any failure while building the filter is logged and turned into a null result
            // instead of propagating.
            logger.error("Failed", e);
            return null;
        }
    }
}
