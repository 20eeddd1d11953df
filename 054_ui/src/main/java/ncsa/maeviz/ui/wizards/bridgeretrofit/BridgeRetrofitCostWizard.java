/*
 * Collects retrofit parameters through a two-page wizard: a page for choosing a cost-estimation
 * dataset, then a retrofit selection page built on a non-selectable bridge retrofit table. Both
 * pages are kept in order in a list, so performFinish can save each page's settings and join their
 * parameters into one list that callers then read through getRetrofitParameters. The bridge damage
 * page must be set before the cost page's field changes, because that page reads its fragility
 * mapping from it.
 */
package ncsa.maeviz.ui.wizards.bridgeretrofit;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.analysis.ui.wizards.pages.NewBaseParametersPage;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.ui.osgi.Activator;
import ncsa.maeviz.ui.wizards.bridgedamage.ParametersPageBridgeDmg;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitSelectionPage;

import org.apache.log4j.Logger;

public class BridgeRetrofitCostWizard extends AnalysisWizard {
  private final Logger logger = Logger.getLogger(this.getClass());
  /**
   * Pages are added in display order, and that order is also the order of their parameters in the
   * finished list.
   */
  private List<NewBaseParametersPage> parametersPages = new LinkedList<NewBaseParametersPage>();  
  private ParametersPageBridgeDmg bridgePage ;
  /**
   * Stays null until performFinish runs, and each finish builds a new list.
   */
  private List<AnalysisParameter> paramList = null;
  public void setBridgeBasePage(ParametersPageBridgeDmg page){
      bridgePage = page;
  }
  protected ParametersPageBridgeDmg getBridgeBasePage(){
	  return bridgePage;
  }
  public void addPages() {
	 
    SelectCostEstimationPage page = new SelectCostEstimationPage(Activator.getDefault(),"parameters",scenario);
    parametersPages.add(page);
    addPage(page);
    // The name "selection" is the one SelectCostEstimationPage passes to getPage to reach this
    // page.
    RetrofitSelectionPage rsPage = new RetrofitSelectionPage(Activator.getDefault(),"selection",scenario, new BridgeRetrofitTable(false));
    parametersPages.add(rsPage);
    addPage(rsPage);
   
  }
  public boolean performFinish() {
	  paramList = new LinkedList<AnalysisParameter>();
	  Iterator<NewBaseParametersPage> iter = parametersPages.iterator();
	  while (iter.hasNext()) {
		  NewBaseParametersPage page = iter.next();
		  page.saveSettings();
		  paramList.addAll(page.getParameters());
	  }
    
    return true;
  }
  public List<AnalysisParameter> getRetrofitParameters(){
	  return paramList;
  }
 
}
