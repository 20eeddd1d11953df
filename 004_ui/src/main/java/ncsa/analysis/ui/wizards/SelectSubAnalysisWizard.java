/*
 * Analysis selection wizard whose finish only records the description chosen on its selection
 * page. A caller reads it back through getSelectedAnalysisDescription after the dialog closes, and
 * the wizard itself runs nothing.
 */
package ncsa.analysis.ui.wizards;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.ui.wizards.selectanalysis.SelectAnalysisWizard;

import org.apache.log4j.Logger;

public class SelectSubAnalysisWizard extends SelectAnalysisWizard {

    private final Logger logger = Logger.getLogger(getClass());

    private AnalysisDescription selectedAnalysisDescription;

    public SelectSubAnalysisWizard() {
        super();
    }

    @Override
    public boolean performFinish() {
        selectedAnalysisDescription = selectAnalysisPage.getAnalysisDescriptor();
        return true;
    }

    public AnalysisDescription getSelectedAnalysisDescription() {
        return this.selectedAnalysisDescription;
    }

}
