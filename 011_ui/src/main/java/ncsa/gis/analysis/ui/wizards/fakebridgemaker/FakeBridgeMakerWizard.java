package ncsa.gis.analysis.ui.wizards.fakebridgemaker;

import ncsa.gis.analysis.analyses.FakeBridgeMaker;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;

import org.apache.log4j.Logger;

/**
 * The Class FakeBridgeMakerWizard.
 */
public class FakeBridgeMakerWizard extends AnalysisWizard
{
	/**
	 * Get access to our friend, the logger.
	 */
	private final Logger logger = Logger.getLogger(getClass());

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		// ParametersPage here is the fakebridgemaker class from the same package. The name
		// "parameters" must match the lookup in performFinish.
		addPage(new ParametersPage(Activator.getDefault(), "parameters", scenario));
	}
	
	public boolean performFinish()
	{
		// Only the base type is needed to read the parameters. The method always returns true,
		// with no check of the values.
		BaseParametersPage page = (BaseParametersPage)getPage("parameters");
		Recipe recipe = new Recipe();
		
		// Set the parameters and the analysis
		recipe.setParameters(page.getParameters());
		recipe.setAnalysisId(FakeBridgeMaker.ID);
		
		setRecipe(recipe);
		
		return true;
	}
}
