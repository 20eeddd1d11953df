package ncsa.gis.analysis.ui.wizards.demslopemapwizard;

import ncsa.gis.analysis.analyses.DEMSlopeMapAnalysis;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;

/**
 * Single-page wizard. The page is added under the name "parameters", and performFinish looks it up
 * by that name.
 */
public class DEMSlopeMapWizard extends AnalysisWizard
{
	
	boolean enabled = true;
	
	/**
	 * Instantiates a new DEM slope map wizard.
	 */
	public DEMSlopeMapWizard() {
		super();
		setEnabled(enabled);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		addPage(new DEMSlopeMapParametersPage(Activator.getDefault(), "parameters", scenario));
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish()
	{
		// This name and cast must match the page added in addPages.
		DEMSlopeMapParametersPage page = (DEMSlopeMapParametersPage)getPage("parameters");
		Recipe recipe = new Recipe();

		// Set all our recipe properties
		recipe.setAnalysisId(DEMSlopeMapAnalysis.ID);
		recipe.setParameters(page.getParameters());

		// Setup our default type
		recipe.setDesiredOutput("demSlopeRaster");
		recipe.setResultType("demSlopeRaster");
		
		setRecipe(recipe);
		// Always finishes; nothing is validated here.
		return true;
	}
}
