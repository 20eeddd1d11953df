/*
 * Abstract wizard page whose inputs live in an AnalysisParameterGroup. The group's validity sets
 * the page's error message and completion, and getParameters turns the group's current values into
 * a list of analysis parameters. Subclasses such as SimpleParametersPage build controls into
 * container and call dialogModified when inputs change.
 */
package ncsa.analysis.ui.wizards;

import java.util.List;

import ncsa.gis.analysis.ui.fields.AnalysisParameterGroup;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.Scenario;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class BaseParametersPage extends WizardPage {
   protected final Scenario scenario;
   protected AnalysisParameterGroup inputGroup = new AnalysisParameterGroup();
   protected List<AnalysisParameter> parameters;
   protected Composite container;
   
   private final static String LABEL_CREATED = "(Use created dataset)";

   public BaseParametersPage(AbstractUIPlugin plugin, String pageName, Scenario scenario) {
      super(pageName);
      this.scenario = scenario;
   }
   
   public BaseParametersPage(AbstractUIPlugin plugin, Scenario scenario) {
      super("BasePage");
      this.scenario = scenario;
   }
   
   /**
    * Rebuilds the list from the group on each call, so the result reflects the inputs at that
    * moment.
    */
   public List<AnalysisParameter> getParameters() {
      createParameters();
      return parameters;
   }

   protected void dialogModified() {
      if (inputGroup.isValid()) {
         setErrorMessage(null);
         setPageComplete(true);   
      } else {
         setErrorMessage("All non-optional inputs must have a value");
         setPageComplete(false);   
      }
      // Refreshes the wizard's buttons so they follow the new completion state. This needs the
      // page to already belong to a wizard with a container.
      getWizard().getContainer().updateButtons();
   }

   protected void createParameters() {
      parameters = inputGroup.getAnalysisParameterList();
   }
}
