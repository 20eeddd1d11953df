/*
 * Runs the occupancy-mapping analysis as a wizard with one parameters page. On finish it packs
 * that page's parameters, together with the analysis id, into a recipe and hands it to the base
 * wizard.
 */
package ncsa.maeviz.ui.wizards.occupancymap;

import ncsa.gis.types.Recipe;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.OccupancyMappingAnalysis;
import ncsa.maeviz.ui.osgi.Activator;

import org.apache.log4j.Logger;

public class OccupancyMapAnalysisWizard extends AnalysisWizard {

  private final Logger logger = Logger.getLogger(this.getClass());

  public void addPages() {
    logger.debug("Adding pages...");
    addPage(new ParametersPage(Activator.getDefault(), "parameters", scenario));
  }

  @Override
  public boolean performFinish() {

    // This lookup depends on the page being added under the name "parameters" in addPages.
    ParametersPage page = (ParametersPage)getPage("parameters");
    Recipe r = new Recipe();
    r.setParameters(page.getParameters());
    r.setAnalysisId(OccupancyMappingAnalysis.ID);
    setRecipe(r);

    return true;
  }

}
