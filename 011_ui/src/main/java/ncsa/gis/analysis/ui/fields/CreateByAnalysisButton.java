/*
 * Push button that lets the user create a missing input dataset by running an analysis, then puts
 * the result into a dataset combo. The constructor looks up the analyses that produce any of the
 * given types and registers the object as the button's own listener. A click opens the analysis
 * wizard limited to those analyses and set to run and block on finish. The wizard's recipe is then
 * looked up in the registry, executed, and the resulting dataset is added to the viewer and
 * selected.
 */
package ncsa.gis.analysis.ui.fields;

import java.util.Map;

import ncsa.gis.Dataset;
import ncsa.gis.analysis.ui.osgi.Activator;
import ncsa.gis.descriptors.AnalysisDescriptor;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;
import ncsa.gis.test.FakeProgressMonitor;
import ncsa.gis.types.AnalysisManager;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.executeanalysis.ExecuteAnalysisWizard;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CreateByAnalysisButton implements SelectionListener {
	private final Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Analyses producing the requested types, as returned by the analysis manager; when this is
	 * empty the button does nothing.
	 */
	private Map<AnalysisDescriptor, String> analyses;

	private Composite parent;

	protected Button button;

	private ComboViewer dsViewer;
	private Scenario scenario;

	public CreateByAnalysisButton(Composite parent, String[] types,
			ComboViewer dsViewer, Scenario scenario) {
		button = new Button(parent, SWT.PUSH);
		this.dsViewer = dsViewer;
		this.scenario = scenario;

		this.parent = parent;
		this.analyses = AnalysisManager.getInstance().findAnalysesByProducedType(types);
		button.setImage(Activator.getDefault().getImageRegistry()
				.get("applications-system.png"));
		button.setToolTipText(Messages
				.getString("SingleSelectionAnalysisParameterInputField.executeAnalysisTooltip"));
		button.addSelectionListener(this);
		
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (analyses.size() == 0) {
			return;
		}
		
		ExecuteAnalysisWizard wizard = new ExecuteAnalysisWizard(scenario);
		// The wizard is set to run and block on finish before its recipe is read back below.
		wizard.setRunOnFinish(true);
		wizard.setBlockOnFinish(true);
		wizard.setFilteredAnalysisList(analyses);

		WizardDialog dialog = new WizardDialog(parent.getShell(), wizard);
		if (dialog.open() == WizardDialog.CANCEL) {
			return;
		}
		
			// The new dataset is identified only by the recipe the wizard built.
			DatasetId dsId = new DatasetId();
			dsId.setRecipe(wizard.getRecipe());
			
			DatasetResultTask dsResultTask = Registry.getInstance().findDataset(dsId);
			try {
				// The task runs in the listener's own thread, and the dataset is read only after
				// execute returns.
				dsResultTask.execute(new FakeProgressMonitor());
				Dataset ds = dsResultTask.getDataset();

				// Adding and then selecting makes the new dataset the combo's current value.
				dsViewer.add(ds);
				dsViewer.setSelection(new StructuredSelection(ds));
			} catch (TaskException te) {
				// On task failure the error is only logged, and the combo is left unchanged.
				logger.error(te);
			}

	}
}
