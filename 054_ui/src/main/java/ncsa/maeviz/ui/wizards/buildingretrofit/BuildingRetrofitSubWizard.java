/*
 * Sub-wizard of two pages: a cost-estimation dataset choice followed by a retrofit selection
 * table. The first page looks up the second by its name "selection" and pushes the chosen costs
 * and the "fragility-mapping" dependent parameter into it. Until the user picks retrofits, the
 * default parameter is an empty building fragility key map.
 */
package ncsa.maeviz.ui.wizards.buildingretrofit;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.analysis.ui.subwizard.AnalysisSubWizard;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.StringMapParameter;
import ncsa.maeviz.ui.osgi.Activator;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitSelectionPage;

/**
 * NOTE: this is specific to one function of the BuildingRetrofitAnalysis.
 * If you use it for another function (of a different BuildingRetrofitAnalysis)
 * you will need to refactor
 */
public class BuildingRetrofitSubWizard extends AnalysisSubWizard {

	// names of dependent parameters
	public List<String> params = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		// The names "parameters" and "selection" matter: SelectCostEstimationPage fetches the
		// second page by "selection", so renaming it breaks that lookup. The table is created
		// non-editable.
		addParametersPage(new SelectCostEstimationPage(Activator.getDefault(), "parameters", getScenario()));
		addParametersPage(new RetrofitSelectionPage(
				Activator.getDefault(), "selection", getScenario(),
				new BuildingRetrofitTable(false)));		
	}

	@Override
	public String getFinishedLabel() {
		return Messages.getString("BuildingRetrofitSubWizard.changeRetrofits");
	}
	
	@Override
	public String getUnfinishedLabel() {
		return Messages.getString("BuildingRetrofitSubWizard.applyRetrofits");
	}
	
	@Override
	public List<String> getDependentParameterList() {
		// Built on the first call and reused after that, so the same list instance is returned
		// each time.
		if (params == null) {
			params = new LinkedList<String>();
			// SelectCostEstimationPage passes this same key to getDependentParameter.
			params.add("fragility-mapping");
		}
		return params;
	}
	
	@Override
	protected List<AnalysisParameter> getDefaultParams() {
		List<AnalysisParameter> ret = new LinkedList<AnalysisParameter>();
		// Uses the same name, "buildingfragilitykeymap", that BuildingRetrofitTable gives its
		// result, with an empty map meaning no retrofits chosen.
		StringMapParameter smp = new StringMapParameter();
		smp.setName("buildingfragilitykeymap");
		smp.setActualValue(new HashMap<String, String>());
		ret.add(smp);
		return ret;
	}
	
}
