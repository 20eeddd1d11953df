/*
 * Declares one factory method that builds an AnalysisSubWizard on demand.
 */
package ncsa.gis.analysis.ui.subwizard;

public interface ISubWizardCreator {
    public AnalysisSubWizard createSubWizard();
}
