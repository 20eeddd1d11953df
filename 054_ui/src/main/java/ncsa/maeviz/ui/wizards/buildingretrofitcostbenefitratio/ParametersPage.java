/*
 * Wizard page with a result-name history combo and three dataset combos, pre-retrofit loss,
 * post-retrofit loss and retrofit cost, each filtered by dataset type id. createParameters turns
 * their selections into an ordered parameter list. It reads the viewers that createControl
 * assigns, so createControl must run first.
 */
package ncsa.maeviz.ui.wizards.buildingretrofitcostbenefitratio;

import java.util.LinkedList;

import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.analysis.ui.wizards.pages.BaseParametersPage;
import ncsa.gis.types.AttributeParameter;
import ncsa.gis.types.DatasetParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ParametersPage extends BaseParametersPage 
{
  private ComboViewer econViewerPre, econViewerPost;
  private ComboViewer buildingRetrofitCostViewer;
  
  public ParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
    super(plugin, pageName, scenario);
  }

  public ParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
    super(plugin, scenario);
  }
  
  /**
   * Rebuilds the parameter list on each call, in the order pre-loss, post-loss, retrofit cost,
   * result name, under the names lossPre, lossPost, buildingRetrofitCostData and resultName.
   */
  protected void createParameters()
  {
    DatasetParameter econPreParameter = createDatasetParameter(econViewerPre,"lossPre");
    DatasetParameter econPostParameter = createDatasetParameter(econViewerPost,"lossPost");
    DatasetParameter retrofitCostParameter = createDatasetParameter(buildingRetrofitCostViewer,"buildingRetrofitCostData");

    // Result Name
    AttributeParameter resultNameParameter = new AttributeParameter(getValue("resultName"));
    resultNameParameter.setName("resultName");
   
    parameters = new LinkedList<>();
    parameters.add(econPreParameter);
    parameters.add(econPostParameter);
    parameters.add(retrofitCostParameter);
    parameters.add(resultNameParameter);
  }
  
  @Override
  protected void init() 
  {
    setDescription("Computes the ratio of cost to benefit for building retrofits.");
    setTitle("Building Retrofit Benefit/Cost Ratio");
    
  }

  public void createControl(Composite parent) 
  {
    Composite container = EclipseUtils.createFormishContainer(parent);
    
    registerHistoryCombo(container, "resultName", "Result name");

    // Both loss combos accept the same two type ids, so either an economic loss result or a repair
    // cost result can serve as the pre or the post input.
    econViewerPre = createFilteredDatasetCombo(container, "Building Pre-Retrofit Economic Loss/Repair Cost",
			null,
			new String[] {"buildingEconomicLossV4","buildingRepairCostResults" },
			0);
    
    econViewerPost = createFilteredDatasetCombo(container, "Building Post-Retrofit Economic Loss/Repair Cost",
			null,
			new String[] {"buildingEconomicLossV4","buildingRepairCostResults" },
			0);
    
    buildingRetrofitCostViewer = createFilteredDatasetCombo(container, "Building Retrofit Cost Results Table",
      null,
      "buildingRetrofitCostResults",
      0,
      false);

    setControl(container);
  }
}
