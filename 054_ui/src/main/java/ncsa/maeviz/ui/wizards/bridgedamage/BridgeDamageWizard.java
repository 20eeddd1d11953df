package ncsa.maeviz.ui.wizards.bridgedamage;

import java.util.List;

import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.BridgeRetrofitAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

import org.apache.log4j.Logger;

/**
 * The wizard for setting up and running the bridge damage analysis.
 */
public class BridgeDamageWizard extends AnalysisWizard
{
	private final Logger logger = Logger.getLogger(getClass());
	private ParametersPageBridgeDmg parametersPage;

	public BridgeDamageWizard()
	{
		super();
	}

	@Override
	public void addPages()
	{
		logger.debug("Adding pages...");
		// The page name "parameters" must match the getPage lookup in performFinish.
		parametersPage = new ParametersPageBridgeDmg(Activator.getDefault(),
				"parameters", scenario);
		addPage(parametersPage);
	}

	// builds the analysis recipe from the parameters collected in the wizard
	@Override
	public boolean performFinish()
	{
		// save line edit field and history to preference store
		parametersPage.saveSettings();
		ParametersPageBridgeDmg parametersPage = (ParametersPageBridgeDmg) this
				.getPage("parameters");
		Recipe recipe = new Recipe();
		// here we set the recipe and the parameters for the analysis 
		List<AnalysisParameter> basePageParams = parametersPage.getParameters();
		// If the retrofit wizard was never completed, the defaults are appended: one empty
		// "bridgefragilitykeymap" parameter.
		basePageParams.addAll(this.parametersPage.getRetrofitParameters());
		// The base-page parameters and the retrofit parameters all go into one recipe for
		// BridgeRetrofitAnalysis.
		recipe.setAnalysisId(BridgeRetrofitAnalysis.ID);
		recipe.setParameters(basePageParams);
		recipe.setDesiredOutput("bridgeDamage");
		recipe.setResultType("bridgeRetrofitCostData");
		// this is to set the parameters and the id of BridgeRetrofitAnalysis
		this.setRecipe(recipe);
		return true;
	}

	@Override
	public String getHelpContextId()
	{
		return "ncsa.maeviz.ui.bridge_damage";
	}
}
