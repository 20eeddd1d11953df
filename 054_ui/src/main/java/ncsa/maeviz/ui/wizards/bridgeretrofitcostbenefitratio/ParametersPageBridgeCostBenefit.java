/*
 * Lays out the cost-benefit inputs: a history combo for the result name and three dataset combos,
 * two for the pre- and post-retrofit losses and one for retrofit costs. createParameters turns the
 * combo selections into dataset parameters named lossPre, lossPost and bridgeRetrofitCostData,
 * plus a resultName attribute. It replaces the page's parameter list each time it runs.
 * createControl has to run first, because the viewer fields it fills are null until then.
 */
package ncsa.maeviz.ui.wizards.bridgeretrofitcostbenefitratio;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPageBridgeCostBenefit extends BaseParametersPage {
  public static final String HELP_CONTEXT_ID = "ncsa.maeviz.ui.bridge_benefit";
  /**
   * Both loss pickers filter on the same dataset type, so only their place in createControl tells
   * pre from post.
   */
  private ComboViewer econViewerPre;
  private ComboViewer econViewerPost;
  private ComboViewer bridgeRetrofitCostViewer;
  
  public ParametersPageBridgeCostBenefit(AbstractUIPlugin plugin, String title, Scenario scenario) {
    super(plugin, title, scenario);

  }
  public ParametersPageBridgeCostBenefit(AbstractUIPlugin plugin, Scenario scenario) {
    super(plugin, scenario);
  }
  
  public String getHelpContextId(){
	  return HELP_CONTEXT_ID;
  }
  protected void createParameters() {
    DatasetParameter lossPreParameter = createDatasetParameter(econViewerPre,"lossPre");
    DatasetParameter lossPostParameter = createDatasetParameter(econViewerPost,"lossPost");
    DatasetParameter retrofitCostParameter = createDatasetParameter(bridgeRetrofitCostViewer,"bridgeRetrofitCostData");
    AttributeParameter nameParameter = new AttributeParameter(getValue("resultName"));
    nameParameter.setName("resultName");
    // A new list on every call, so calling again replaces the parameters instead of adding to
    // them.
    parameters = new LinkedList<>();
    parameters.add(lossPreParameter);
    parameters.add(lossPostParameter);
    parameters.add(retrofitCostParameter);
    parameters.add(nameParameter);
  }
  
  protected void init() {
    setDescription(Messages.getString("ParametersPageBridgeCostBenefit.description"));
    setTitle(Messages.getString("ParametersPageBridgeCostBenefit.title"));
  
    
  }
  
  public void createControl( Composite parent ) {
    Composite composite = EclipseUtils.createFormishContainer( parent );
    
    // The key "resultName" registered here is the one getValue reads in createParameters.
    registerHistoryCombo( composite, "resultName", Messages.getString( "ParametersPageBridgeCostBenefit.resultNameLabel" ) );
    
    // Either loss combo can hold any bridgeRepairCostResults dataset; the user's choice in this
    // first combo becomes lossPre, and the next one becomes lossPost.
    econViewerPre = createFilteredDatasetCombo( composite, Messages.getString( "ParametersPageBridgeCostBenefit.preLabel" ), null, new String[]{ "bridgeRepairCostResults" }, 0 );
    econViewerPost = createFilteredDatasetCombo( composite, Messages.getString( "ParametersPageBridgeCostBenefit.postLabel" ), null, new String[]{ "bridgeRepairCostResults" }, 0 );
    // Unlike the two loss combos, this call passes its type as a single string and adds a trailing
    // false argument.
    bridgeRetrofitCostViewer = createFilteredDatasetCombo( composite, Messages.getString( "ParametersPageBridgeCostBenefit.costTable" ), null, "bridgeRetrofitCostResults", 0, false );
    setControl( composite );  


  }
  
}
