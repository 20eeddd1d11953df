/*
 * Builds the wizard's first page: a single selection field that offers only scenario datasets of
 * type bridgeRetrofitCostEstimationResult. Each time the selection changes, the page pushes the
 * chosen cost dataset and the fragility mapping from the wizard's bridge damage page into the
 * retrofit selection page, keeping that page in step. This works only inside a
 * BridgeRetrofitCostWizard whose bridge page has been set and which holds a page named
 * "selection".
 */
package ncsa.maeviz.ui.wizards.bridgeretrofit;

import ncsa.gis.analysis.ui.fields.FilteredDatasetPopulator;
import ncsa.gis.analysis.ui.fields.SingleSelectionAnalysisParameterInputField;
import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.MappingDataset;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.filters.TypeIdFilter;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitSelectionPage;

import org.apache.log4j.Logger;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SelectCostEstimationPage extends NewBaseParametersPage {
  private final Logger logger = Logger.getLogger(this.getClass());
  private static final String BRIDGE_RETROFIT_COST_ESTIMATION_RESULT = "bridgeRetrofitCostEstimationResult";
  public SelectCostEstimationPage(AbstractUIPlugin plugin, String name, Scenario scenario) {
    super(plugin, name, scenario);
  }
  public SelectCostEstimationPage(AbstractUIPlugin plugin, Scenario scenario) {
    super(plugin, scenario);
  }
  protected void createFields() {
    // Declared final so the modify listener below can read the field's current value.
    final SingleSelectionAnalysisParameterInputField retrofitCost = new SingleSelectionAnalysisParameterInputField(false);
    retrofitCost.setKey("bridgecostestimate");
    retrofitCost.setLabel(Messages.getString("SelectCostEstimationPage.retrofitCostEstimation"));
    retrofitCost.setTypes(new String[]{BRIDGE_RETROFIT_COST_ESTIMATION_RESULT});
    retrofitCost.setInput(scenario);
    // The filter uses the same type id given to setTypes, so the list is limited to cost
    // estimation results.
    retrofitCost.setParameterPopulator( new FilteredDatasetPopulator( 
        new TypeIdFilter( new String[]{BRIDGE_RETROFIT_COST_ESTIMATION_RESULT} ) ) );
    retrofitCost.addModifyListener(new ModifyListener(){
      public void modifyText(ModifyEvent arg0) {
        // These casts expect the owning wizard to be a BridgeRetrofitCostWizard; under any other
        // wizard they throw ClassCastException.
        MappingDataset damageMapping =  ((BridgeRetrofitCostWizard)getWizard()).getBridgeBasePage().getSelectedFragilityMappingDataset();
        RetrofitSelectionPage rPage = (RetrofitSelectionPage)getWizard().getPage("selection");
        // The selected value is cast to FeatureDataset before it is given to the selection page as
        // its retrofit costs.
        FeatureDataset dataset = (FeatureDataset )retrofitCost.getAnalysisParameter().getActualValue();
        rPage.setRetrofitCosts(dataset); 
        rPage.setFragilityMapping(damageMapping);
      }      
    });
    inputGroup.addInputField("bridgefragilitykeymap", retrofitCost);
  }
  protected void init() {
    setDescription(Messages.getString("SelectCostEstimationPage.description"));
    setTitle(Messages.getString("SelectCostEstimationPage.title"));
  }
}
