/*
 * Adds to the analysis wizard a settable analysis description, kept in a protected field that
 * subclasses can read directly.
 */
package ncsa.analysis.ui.wizards;

import ncsa.analysis.types.AnalysisDescription;

public abstract class AutogeneratingAnalysisWizard extends AnalysisWizard {
    
    protected AnalysisDescription description;
    
    public AnalysisDescription getAnalysisDescriptor() {
        return description;
    }
    
    public void setAnalysisDescriptor(AnalysisDescription description) {
        this.description = description;
    }

}
