/*
 * When its widget is selected, runs an analysis-selection wizard limited to a given set of
 * analyses and set not to run on finish, then adds the resulting recipe to a list editor. The map
 * pairs each offered analysis descriptor with a result type. After the recipe's analysis id is
 * looked up again as a descriptor, that result type is stamped onto the recipe.
 */
package ncsa.analysis.ui.wizards;

import java.util.Map;

import ncsa.eclipse.core.controlbuilders.ListEditorBuilder;
import ncsa.gis.descriptors.AnalysisDescriptor;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.executeanalysis.ExecuteAnalysisWizard;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CreateListParamByAnalysisListener extends SelectionAdapter {
	private final Logger logger = Logger.getLogger (getClass());
	/**
	 * Offered analyses, each mapped to the result type to set on a recipe built from it.
	 */
	Map <AnalysisDescriptor, String> analyses;
	ListEditorBuilder builder;
	Scenario scenario;
	Shell shell;
	String resultType;

	public CreateListParamByAnalysisListener (String resultType, Map <AnalysisDescriptor, String> analyses, ListEditorBuilder builder, Scenario scenario) {
		this.analyses = analyses;
		this.builder = builder;
		this.scenario = scenario;
		// The shell is taken from the active workbench window when the listener is built, so a
		// window must be active then.
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		this.resultType = resultType;
	}
	
    public void widgetSelected(SelectionEvent event) {
    	// With no analyses to offer, a click does nothing.
    	if (analyses.size() == 0)
    		return;
		final ExecuteAnalysisWizard wizard = new ExecuteAnalysisWizard(scenario);
		// Only the recipe is wanted here, so the wizard is told not to run on finish.
		wizard.setRunOnFinish(false);
		wizard.setFilteredAnalysisList(analyses);
		final WizardDialog dialog = new WizardDialog(shell, wizard);
		if (dialog.open() == WizardDialog.CANCEL)
			return;
		final Recipe newRecipe = wizard.getRecipe();
		final String analysisId = newRecipe.getAnalysisId();
		try {
			// The descriptor returned must equal a key of the map for get to find its result type;
			// otherwise setResultType receives null.
			final AnalysisDescriptor aDescriptor = BaseDescriptorHelper.getDescriptorById(analysisId, "ncsa.gis.analysis.gisAnalyses", AnalysisDescriptor.class);
			newRecipe.setResultType(analyses.get(aDescriptor));
			builder.add(newRecipe);
		} catch (UnknownExtensionException e) {
			// A failed lookup logs the event and adds nothing to the list editor.
			logger.error(event);
		}
    }
}
