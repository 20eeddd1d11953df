/*
 * Wraps one ParametersPage in an analysis wizard; on finish, that page's parameters go into a
 * Recipe tagged with the shortest path analysis id, which is handed to the wizard.
 */
package ncsa.gis.network.wizards.shortestpath;

import java.util.List;

import ncsa.gis.network.analyses.ShortestPathAnalysis;
import ncsa.gis.network.ui.Activator;
import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;

public class ShortestPathWizard extends AnalysisWizard {
	
	private ParametersPage p;

	@Override
	public void addPages() {
		p = new ParametersPage(Activator.getDefault(),
				"shortestpathparameter",
				this.scenario);
		this.addPage(p);
	}

	/**
	 * Relies on addPages having run first, since p is only assigned there.
	 */
	@Override
	public boolean performFinish() {
        List parameters = p.getParameters();
               
        Recipe recipe = new Recipe();
        recipe.setParameters(parameters);
        recipe.setAnalysisId(ShortestPathAnalysis.ID);
        
        this.setRecipe(recipe);

        return true;
	}

}
