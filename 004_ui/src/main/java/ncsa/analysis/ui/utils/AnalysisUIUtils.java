/*
 * Static helpers that drive the dialogs for filling in analysis parameters. They pick datasets
 * through a search wizard, choose an analysis to feed a parameter, and list the schema types an
 * analysis outputs. Each dialog method returns null when the user cancels, so callers must handle
 * null. createAnalysisNode builds on selectAnalysisDescription and then attaches the chosen
 * analysis to the parameter.
 */
package ncsa.analysis.ui.utils;

import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.OutputDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.wizards.SelectSubAnalysisWizard;
import ncsa.analysis.ui.wizards.searchfordataset.SearchForDatasetWizard;
import ncsa.gis.types.Scenario;
import ncsa.tools.common.exceptions.DeserializationException;
import ncsa.tools.common.types.Property;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class AnalysisUIUtils {

	/**
	 * Opens a wizard for selecting one or more datasets of the types accepted by the parameter.
	 * 
	 * @param shell
	 * @param parmNode
	 * @param format
	 * @param filter
	 * @return the selected items, or null if the wizard was cancelled
	 */
	public static Object[] selectDatasets(Shell shell, ParameterNode parmNode, String format, ViewerFilter filter) {
		// The parameter's accepted types become the wizard's type filter, and multiple selection
		// is always allowed.
		List<String> types = parmNode.getDescription().getTypes();
		// cast input to dataset
		SearchForDatasetWizard wizard = new SearchForDatasetWizard(format, types.toArray(new String[types.size()]), null, filter);
		wizard.setAllowMultiple(true);

		// Scenario and use case come from the parameter's owning analysis node, so the wizard
		// searches within that context.
		Scenario scenario = parmNode.getAnalysisNode().getUseCase().getScenario();

		WizardDialog dialog = new WizardDialog(shell, wizard);
		wizard.setScenario(scenario);
		wizard.setUseCase(parmNode.getAnalysisNode().getUseCase());
		
		if (dialog.open() == Window.CANCEL)
			return null;

		return wizard.getSelectedItems();
	}

	public static AnalysisNode createAnalysisNode(
			List<AnalysisDescription> filteredAnalyses, ParameterNode parmNode, Shell shell) throws DeserializationException {
		AnalysisDescription analysis = selectAnalysisDescription(filteredAnalyses, shell, false);
		
		if (analysis == null)
			return null;

		// The chosen analysis is recorded as the parameter's source option before it is stored as
		// a value.
		parmNode.setSourceAnalysisOption(analysis);
		
		// A cardinality of exactly single replaces the value; any other cardinality appends, so
		// repeated calls accumulate values.
		if (parmNode.getDescription().getCardinality().equals("single")) { //$NON-NLS-1$
			parmNode.setActualValue(analysis);
		} else {
			parmNode.addValue(analysis);
		}
		// Returns the parameter's first source analysis node once the value has been set.
		return parmNode.getSourceAnalysisNodes().get(0);
	}

	public static AnalysisDescription selectAnalysisDescription(List<AnalysisDescription> filteredAnalyses, Shell shell, boolean useWizard) throws DeserializationException {

		// An empty list returns null without opening a dialog, the same result as a cancel.
		if (filteredAnalyses.size() == 0)
			return null;

		AnalysisDescription returnAnalysis;

		// A single candidate is returned directly unless useWizard forces the dialog. For example,
		// one analysis with useWizard false skips the wizard, while two analyses always open it.
		if (filteredAnalyses.size() > 1 || useWizard) {
			// Open up a wizard for how to select the actual analysis.
			SelectSubAnalysisWizard ssaWizard = new SelectSubAnalysisWizard();
			ssaWizard.setFilteredAnalysisList(filteredAnalyses);
			WizardDialog dialog = new WizardDialog(shell, ssaWizard);
			if (dialog.open() == Window.CANCEL)
				return null;

			returnAnalysis = ssaWizard.getSelectedAnalysisDescription();
		} else {
			returnAnalysis = filteredAnalyses.get(0);
		}
		return returnAnalysis;
	}

	public static List<String> getOutputTypes(AnalysisNode analysisNode) {
		List<OutputDescription> outputDescs = analysisNode.getAnalysisDescription().getOutputs();
		
		List<String> types = new LinkedList<String>();
		for (OutputDescription desc : outputDescs) {
			// Only outputs with a schema property contribute, and that property's value is taken
			// as the type URI. Outputs without one are skipped, so the result can be shorter than
			// the outputs or empty.
			Property property = desc.getPropertyByType("schema");
			if (property == null) {
				continue;
			}
			String uri = property.getValue();
			types.add(uri);
		}
		return types;
	}
	   
}
