/*
 * Page with one single-selection field for a building retrofit cost estimation result. Each time
 * that field changes, it hands the chosen cost dataset and the owning sub-wizard's
 * "fragility-mapping" dataset to the page named "selection". It therefore works only inside an
 * AnalysisSubWizard that has such a page.
 */
package ncsa.maeviz.ui.wizards.buildingretrofit;

import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.subwizard.AnalysisSubWizard;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitSelectionPage;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SelectCostEstimationPage extends NewBaseParametersPage {

	public SelectCostEstimationPage(AbstractUIPlugin uiPlugin, String name, Scenario scenario) {
		super(uiPlugin, name, scenario);
	}
	
	public SelectCostEstimationPage(AbstractUIPlugin uiPlugin, Scenario scenario) {
		super(uiPlugin, scenario);
	}

	@Override
	protected void createFields() {
		SingleSelectionAnalysisParameterInputField costEstimate = new SingleSelectionAnalysisParameterInputField(false);
		costEstimate.setKey("buildingcostestimate");
		costEstimate.setLabel(Messages.getString("SelectCostEstimationPage.retrofitCostEstimation"));
		// The same type id is used in setTypes and in the populator's filter, so the two must stay
		// in step.
		costEstimate.setTypes(new String[] {"buildingRetrofitCostEstimationResult"});
		costEstimate.setInput(scenario);
		costEstimate.setParameterPopulator(new FilteredDatasetPopulator(new TypeIdFilter(new String[] {"buildingRetrofitCostEstimationResult"})));
		costEstimate.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {				
				// Casts the wizard to AnalysisSubWizard to read the dependent parameter declared
				// by BuildingRetrofitSubWizard.
				MappingDataset fragilityMapping = (MappingDataset)((AnalysisSubWizard)getWizard()).getDependentParameter("fragility-mapping").getActualValue();
				RetrofitSelectionPage selectionPage = (RetrofitSelectionPage)getWizard().getPage("selection");
				// Costs are passed before the fragility mapping on every change, so the selection
				// page always holds the latest dataset.
				selectionPage.setRetrofitCosts((FeatureDataset)costEstimate.getAnalysisParameter().getActualValue());
				selectionPage.setFragilityMapping(fragilityMapping);
			}
		});
		
		inputGroup.addInputField("buildingfragilitykeymap", costEstimate);
	}
	
	@Override
	protected void init() {
		// If a key is missing from the bundle, Messages shows it as "!key!" instead of failing.
		setDescription(Messages.getString("SelectCostEstimationPage.setTheParameters")); //$NON-NLS-1$
		setTitle(Messages.getString("SelectCostEstimationPage.buildingDamage")); //$NON-NLS-1$
	}
}
