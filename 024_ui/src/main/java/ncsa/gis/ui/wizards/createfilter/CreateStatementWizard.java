/*
 * One-page wizard that collects a single MatchStatement for a layer from MainStatementPage. The
 * statement is captured in performFinish and read afterwards through getStatement or
 * getStatementString.
 */
package ncsa.gis.ui.wizards.createfilter;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.UIPlugin;
import ncsa.tools.common.types.filters.MatchStatement;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;

public class CreateStatementWizard extends Wizard
{
    private final Logger logger = Logger.getLogger(getClass());

    protected MainStatementPage inputPage;

    private final GISMapLayer layer;

    private MatchStatement statement; 

    public CreateStatementWizard(GISMapLayer layer)
    {
        this.layer = layer;
    }

    public void addPages()
    {
        inputPage = new MainStatementPage(UIPlugin.getDefault(),layer);
        addPage(inputPage);
    }    

    public boolean performFinish()
    {
        inputPage.saveSettings();
        statement = inputPage.getStatement();        
        return true;
    }

	public MatchStatement getStatement() {
		return statement;
	}
	
    /**
     * statement stays null until performFinish runs, so calling this on a cancelled or unfinished
     * wizard throws NullPointerException.
     */
    public String getStatementString(){
    	return statement.toExpressionString();
    }
}
