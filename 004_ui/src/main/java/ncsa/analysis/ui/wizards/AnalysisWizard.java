/*
 * Abstract base wizard that holds the scenario an analysis works on. performFinish returns false
 * unless a subclass overrides it.
 */
package ncsa.analysis.ui.wizards;

import ncsa.gis.types.Scenario;

import org.eclipse.jface.wizard.Wizard;

public abstract class AnalysisWizard extends Wizard {

    public static final String EXT_PT = "ncsa.analysis.ui.newAnalysisWizards";

    protected Scenario scenario;

    public AnalysisWizard() {
        super();
    }

    public boolean performFinish() {
        return false;
    }

    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

}
