/*
 * Base class for analysis wizards, holding the scenario, analysis and recipe they work on, plus a
 * display name and an enabled flag. Instances are created through the extension point named by
 * EXT_PT, and setScenario is the entry point that also turns help on and supplies a default window
 * title.
 */
package ncsa.gis.ui.wizards;

import ncsa.gis.types.Analysis;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.wizard.Wizard;

public abstract class AnalysisWizard extends Wizard
{
	public static final String EXT_PT = "ncsa.gis.analysis.ui.gisAnalyisWizards";
	
	protected Scenario scenario;
	protected Analysis analysis;
	protected Recipe recipe;

	protected String name;

	protected boolean enabled = true;
	
	public void setScenario(Scenario scenario)
	{
		this.scenario = scenario;
		setHelpAvailable(true);
		// Keeps a title a subclass has already set; only a null or empty title is replaced.
		if(getWindowTitle() == null || getWindowTitle().length() == 0) {
			setWindowTitle( Messages.getString("AnalysisWizard.executeAnalysis")); //$NON-NLS-1$
		}
	}

	public Analysis getAnalysis()
	{
		return analysis;
	}
	
	public Recipe getRecipe()
	{
		return recipe;
	}
	
	protected void setRecipe(Recipe recipe)
	{
		this.recipe = recipe;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performHelp()
	 */
	public void performHelp()
	{
		getContainer().getCurrentPage().performHelp();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getHelpContextId()
	{
		return "ncsa.eclipse.core.no_help"; //$NON-NLS-1$
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

}
