package ncsa.gis.analysis.ui.wizards.pages;

import java.util.Map;

import ncsa.eclipse.core.controlbuilders.ListEditorBuilder;
import ncsa.gis.descriptors.AnalysisDescriptor;
import ncsa.gis.types.Recipe;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.executeanalysis.ExecuteAnalysisWizard;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Handles selection events from the analysis chooser button for -list- controls.
 */
public class CreateListParamByAnalysisListener extends SelectionAdapter {

	private final Logger logger = Logger.getLogger(this.getClass());
	ListEditorBuilder builder;
	Scenario scenario;
	Shell shell;
	Map<AnalysisDescriptor, String> analyses;
	String resultType;

	public CreateListParamByAnalysisListener(String resultType, Map<AnalysisDescriptor, String> analyses, 
		ListEditorBuilder builder, Scenario scenario) {
		this.analyses = analyses;
		this.builder = builder;
		this.scenario = scenario;
		// The shell is taken once, at construction. The dialog is parented to the window that was
		// active then, not the one active at click time.
		this.shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		this.resultType = resultType;
	}

	@SuppressWarnings("rawtypes")
	/**
	 * Creates an executeAnalysisWizard dialog and blocks on it. Upon completion, an analysis has been created, and a 
	 * recipe is added to the list builder. Cancelling the dialog does nothing.
	 */
	public void widgetSelected(SelectionEvent e) {
		// An empty map means the wizard is never opened, so clicking the button has no effect.
		if ( analyses.size() == 0 ) {
			// No analyses to choose from.
			return;
		}
		ExecuteAnalysisWizard executeWizard = new ExecuteAnalysisWizard(scenario);
		// Run-on-finish is off, so finishing the wizard only builds a recipe. The list receives
		// the recipe without it being executed.
		executeWizard.setRunOnFinish(false); 
		executeWizard.setFilteredAnalysisList(analyses);
		WizardDialog dialog = new WizardDialog(shell, executeWizard);
		// open() blocks until the dialog closes. Any result other than CANCEL is treated as a
		// finished recipe.
		int buttonId = dialog.open();
		if ( buttonId == Window.CANCEL ) {
			return;
		}
		// If we got here, we have a new Recipe to add to the given builder 
		Recipe currentRecipe = executeWizard.getRecipe();
		String analysisId = currentRecipe.getAnalysisId();
		try {
			// Get the descriptor
			AnalysisDescriptor ad = BaseDescriptorHelper.getDescriptorById(analysisId, 
				"ncsa.gis.analysis.gisAnalyses", AnalysisDescriptor.class);
			// If the descriptor is not a key of analyses, the result type is set to null.
			currentRecipe.setResultType(this.analyses.get(ad));
			builder.add(currentRecipe);
		} catch (UnknownExtensionException ex) {
			// This better not happen!
			logger.error(ex);
		}
	}
};
