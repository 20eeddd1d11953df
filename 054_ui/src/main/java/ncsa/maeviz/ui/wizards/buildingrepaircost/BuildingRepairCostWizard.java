package ncsa.maeviz.ui.wizards.buildingrepaircost;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BuildingRepairCostAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

import org.apache.log4j.Logger;

/**
 *	Wizard definition class for the building repair cost wizard.
 */
public class BuildingRepairCostWizard
	extends AnalysisWizard {
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * This is the single page for the wizard
	 */
	private ParametersPage repairParameters;

	/**
	 * Add the parameters page to this wizard.
	 *  
	 */
	@Override
	public void addPages() {
		logger.debug("add new page to building repair wizard");

		// The null check keeps a repeated addPages call from creating and adding a second
		// parameters page.
		if (repairParameters == null) {
			repairParameters = new ParametersPage(Activator.getDefault(),
					"parameters", scenario);
			addPage(repairParameters);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {

		Recipe recipe = new Recipe();
		recipe.setAnalysisId(BuildingRepairCostAnalysis.ID);
		// Relies on addPages having created the page; repairParameters is null until then.
		recipe.setParameters(repairParameters.getParameters());

		setRecipe(recipe);

		return true;
	}

}
